package com.seltavel.snowchannel;

/**
 * Stand-in for the maker's SnowChannel SecurityException, declared by SnowChannel.addFilter.
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;
}
