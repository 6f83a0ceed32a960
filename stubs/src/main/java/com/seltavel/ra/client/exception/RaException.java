package com.seltavel.ra.client.exception;

/**
 * Stand-in for the maker's RA client error, with the RA's numeric error code.
 */
public class RaException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode = 0;

	public RaException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
