/*
 * Sends and receives SnowMessages as length-prefixed frames over a socket, and can hex-dump each
 * frame to a PrintStream. Reads reject an unknown command ordinal, a negative count or a negative
 * length. A message without a command is refused before anything is written. The timeout is given
 * in seconds.
 */
package com.seltavel.snowchannel;

import com.seltavel.snowchannel.filter.SecureFilter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for the maker's SnowChannel, the transport to the VestSign engine. The frame format is
 * the stand-in's own: command ordinal, value count, then each value as its length and bytes, all
 * lengths as 4-byte big-endian integers.
 */
public class SnowChannel {

	private Socket socket = null;
	private DataInputStream in = null;
	private DataOutputStream out = null;
	private PrintStream dump = null;

	public SnowChannel(Socket socket) throws IOException {
		this.socket = socket;
		this.in = new DataInputStream(socket.getInputStream());
		this.out = new DataOutputStream(socket.getOutputStream());
	}

	public void setReadWriteTimeout(long seconds) throws IOException {
		socket.setSoTimeout((int) (seconds * 1000));
	}

	/**
	 * The maker's channel encryption is not rebuilt: frames pass through unchanged.
	 */
	public void addFilter(SecureFilter filter) throws SecurityException {
	}

	public void setDump(PrintStream dump) {
		this.dump = dump;
	}

	public void write(SnowMessage message) throws IOException, SnowChannelException {
		if (message.getCommand() == null) {
			throw new SnowChannelException("message has no command");
		}
		byte[] frame = encode(message);
		dump("write", message);
		out.write(frame);
		out.flush();
	}

	public SnowMessage read() throws IOException, SnowChannelException {
		int command = in.readInt();
		int count = in.readInt();
		if (command < 0 || command >= SnowMessage.Command.values().length || count < 0) {
			throw new SnowChannelException("bad frame header [" + command + "][" + count + "]");
		}
		SnowMessage message = new SnowMessage();
		message.setCommand(SnowMessage.Command.values()[command]);
		for (int i = 0; i < count; i++) {
			int length = in.readInt();
			if (length < 0) {
				throw new SnowChannelException("bad value length [" + length + "]");
			}
			byte[] value = new byte[length];
			in.readFully(value);
			message.addValue(value);
		}
		dump("read", message);
		return message;
	}

	private static byte[] encode(SnowMessage message) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(frame);
		data.writeInt(message.getCommand().ordinal());
		data.writeInt(message.values.size());
		for (byte[] value : message.values) {
			data.writeInt(value.length);
			data.write(value);
		}
		return frame.toByteArray();
	}

	private void dump(String direction, SnowMessage message) throws IOException {
		if (dump != null) {
			byte[] frame = encode(message);
			dump.println("[SnowChannel " + direction + " " + frame.length + " bytes] " + Hex.toHexString(frame));
		}
	}

	public void close() throws IOException {
		socket.close();
	}
}
