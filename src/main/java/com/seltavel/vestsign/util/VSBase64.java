package com.seltavel.vestsign.util;

import com.seltavel.javarose.util.encoders.SGBase64;

public class VSBase64 {

	/**
	 * <PRE>
	 * 바이너리 데이터를 Base64 인코딩하여 반환한다.
	 * (SGBase64 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            인코딩할 데이터
	 * @return byte[] 인코딩된 데이터
	 */
	public static byte[] encodeBytes(byte[] data) {
		return SGBase64.encode(data);
	}

	/**
	 * <PRE>
	 * 바이너리 데이터를 Base64 인코딩하여 반환한다.
	 * (SGBase64 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            인코딩할 데이터
	 * @return String 인코딩된 데이터
	 */
	public static String encode(byte[] data) {
		byte[] output = SGBase64.encode(data);
		// Converts with the platform default charset. The Base64 output itself is ASCII.
		return new String(output);
	}

	/**
	 * <PRE>
	 * 문자열을 Base64 인코딩하여 반환한다.
	 * (SGBase64 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            인코딩할 문자열
	 * @return String 인코딩된 데이터
	 */
	public static String encode(String data) {
		// A null string returns null. The byte[] overloads hand null on to SGBase64.
		if (data == null)
			return null;

		// Uses the platform default charset, so the same text can encode differently on JVMs with
		// different defaults.
		byte[] input = data.getBytes();
		byte[] output = SGBase64.encode(input);
		return new String(output);
	}

	/**
	 * <PRE>
	 * 바이너리 데이터를 Base64 디코딩하여 반환한다.
	 * (SGBase64 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            디코딩할 데이터
	 * @return byte[] 디코딩된 데이터
	 */
	public static byte[] decodeBytes(byte[] data) {
		return SGBase64.decode(data);
	}

	/**
	 * <PRE>
	 * 인코딩된 데이터를 Base64 디코딩하여 반환한다.
	 * (SGBase64 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            Base64 인코딩된 문자열
	 * @return byte[] 디코딩된 데이터
	 */
	public static byte[] decode(String data) {
		// Takes the String overload of SGBase64.decode, not the byte[] one used by decodeBytes.
		return SGBase64.decode(data);
	}

}
