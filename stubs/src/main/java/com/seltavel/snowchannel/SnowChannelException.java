package com.seltavel.snowchannel;

/**
 * Stand-in for the maker's SnowChannel error: a frame that breaks the stand-in's frame format.
 */
public class SnowChannelException extends Exception {

	private static final long serialVersionUID = 1L;

	public SnowChannelException(String message) {
		super(message);
	}
}
