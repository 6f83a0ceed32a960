package com.seltavel.javarose.base.log;

/**
 * Stand-in for the maker's javarose SGLog: writes errors to stderr.
 */
public class SGLog {

	private static final SGLog instance = new SGLog();

	public static SGLog getInstance() {
		return instance;
	}

	public void error(String message, boolean trace) {
		System.err.println("SGLog error: " + message);
	}
}
