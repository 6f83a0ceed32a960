package com.seltavel.javarose;

/**
 * Stand-in for the maker's javarose SGException: the checked error of the javarose library,
 * carrying the javarose error code.
 */
public class SGException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorCode = null;

	public SGException(String code) {
		super(code);
		this.errorCode = code;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
