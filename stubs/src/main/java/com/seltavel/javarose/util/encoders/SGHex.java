package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for the maker's javarose SGHex: hex encoding by BouncyCastle.
 */
public class SGHex {

	public static byte[] encode(byte[] data) {
		return Hex.encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Hex.decode(data);
	}

	public static byte[] decode(String data) {
		return Hex.decode(data);
	}
}
