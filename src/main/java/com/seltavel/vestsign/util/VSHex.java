package com.seltavel.vestsign.util;

import com.seltavel.javarose.util.encoders.SGHex;

/**
 * <PRE>
 * 인코딩, 디코딩(16진수) 기능을 수행하는 유틸리티 성격의 클래스
 * 
 * 1. encodeBytes() - 16진수 encoding
 * 2. encode() - 16진수 encoding
 * 3. decodeBytes() - 16진수 decoding
 * 4. decode() - 16진수 decoding
 * </PRE>
 */
public class VSHex {
	
	/**
	 * <PRE>
	 * 바이너리 데이터를 16진수 인코딩 해주는 메소드
	 * (SGHex 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            인코딩 할 데이터
	 * @return byte[] 인코딩된 데이터
	 */
	public static byte[] encodeBytes(byte[] data) {

		// Returns the hex digits as bytes. encode(byte[]) returns the same digits as a String.
		return SGHex.encode(data);
	}

	/**
	 * <PRE>
	 * 바이너리 데이터를 16진수 인코딩해 주는 메소드
	 * (SGHex 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            인코딩할 데이터
	 * @return String 인코딩된 데이터
	 */
	public static String encode(byte[] data) {
		byte[] output = SGHex.encode(data);

		// Hex output is ASCII, so the default charset gives the same text.
		return new String(output);
	}

	/**
	 * <PRE>
	 * 문자열을 16진수 인코딩 해주는 메소드
	 * (SGHex 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            인코딩할 문자열
	 * @return String 인코딩된 데이터
	 */
	public static String encode(String data) {
		// A null string returns null. The byte[] overloads pass null on to SGHex.
		if (data == null)
			return null;

		// Uses the platform default charset, so non-ASCII text can encode differently across JVMs.
		byte[] input = data.getBytes();
		byte[] output = SGHex.encode(input);

		return new String(output);
	}

	/**
	 * <PRE>
	 * 입력 데이터를 16진수 디코딩 해주는 메소드
	 * (SGHex 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            디코딩할 데이터
	 * @return byte[] 디코딩된 데이터
	 */
	public static byte[] decodeBytes(byte[] data) {
		return SGHex.decode(data);
	}

	/**
	 * <PRE>
	 * 인코딩된 데이터를 16진수 디코딩 해주는 메소드
	 * (SGHex 클래스 사용)
	 * </PRE>
	 * 
	 * @param data
	 *            16진수 인코딩된 문자열
	 * @return byte[] 디코딩된 데이터
	 */
	public static byte[] decode(String data) {
		// Takes the String overload of SGHex.decode, not the byte[] one used by decodeBytes.
		return SGHex.decode(data);
	}
}
