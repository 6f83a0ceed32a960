package com.seltavel.snowchannel;

import java.util.ArrayList;

/**
 * Stand-in for the maker's SnowMessage: a command and a list of byte values.
 */
public class SnowMessage {

	public enum Command {
		LOGIN
	}

	private Command command = null;
	ArrayList<byte[]> values = new ArrayList<byte[]>();

	public void setCommand(Command command) {
		this.command = command;
	}

	public Command getCommand() {
		return command;
	}

	public void addValue(byte[] value) {
		values.add(value);
	}

	public byte[] getValue(int index) {
		return values.get(index);
	}
}
