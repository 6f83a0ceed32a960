package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.encoders.Base64;

/**
 * Stand-in for the maker's javarose SGBase64: Base64 encoding by BouncyCastle.
 */
public class SGBase64 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data);
	}
}
