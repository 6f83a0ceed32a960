package com.seltavel.vestsign.util;

import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;

/**
 * <PRE>
 * 해시 기능을 수행하는 유틸리티 성격의 클래스
 * </PRE>
 */
public class VSHash {

	/**
	 * <PRE>
	 * Hash 알고리즘 이다.
	 * </PRE>
	 */
	public static final int ALGORITHM_MD2 = 1;

	/**
	 * These are local codes. hash() maps each one to an SGDigest code before use.
	 */
	public static final int ALGORITHM_MD4 = 2;

	public static final int ALGORITHM_MD5 = 3;

	public static final int ALGORITHM_SHA1 = 4;

	public static final int ALGORITHM_SHA224 = 5;

	public static final int ALGORITHM_SHA256 = 6;

	public static final int ALGORITHM_SHA384 = 7;

	public static final int ALGORITHM_SHA512 = 8;

	//  인코딩 방법
	public static final int ENCODE_BASE64 = 0;

	/**
	 * hash() treats any value other than ENCODE_HEX as Base64.
	 */
	public static final int ENCODE_HEX = 1;

	static {
	    SGCrypto.setOperationMode(1120);
	}
	
	/**
	 * <PRE>
	 * 바이너리 데이터에 대한 해시 처리 메소드
	 * 
	 * @param input
	 *            입력 데이터
	 * @param algorithm
	 *            해시 알고리즘
	 * </PRE>
	 * 
	 * @return byte[] 결과 데이터
	 */
	public static byte[] hash(byte[] input, int algorithm) throws VSException {
	    // The mode is set again here and after the switch, so each digest runs under this mode.
	    SGCrypto.setOperationMode(1120);
		// -1 survives only when no case matches, and then default throws, so SGDigest never gets
		// -1.
		int digestAlgorithm = -1;

		// SGDigest 알고리즘 코드로 변환
		switch (algorithm) {
		case ALGORITHM_MD2:
			digestAlgorithm = 2210;
			break;

		case ALGORITHM_MD4:
			digestAlgorithm = 2220;
			break;

		case ALGORITHM_MD5:
			digestAlgorithm = 2230;
			break;

		case ALGORITHM_SHA1:
			digestAlgorithm = 2240;
			break;

		case ALGORITHM_SHA224:
			digestAlgorithm = 2250;
			break;

		case ALGORITHM_SHA256:
			digestAlgorithm = 2260;
			break;

		case ALGORITHM_SHA384:
			digestAlgorithm = 2270;
			break;

		case ALGORITHM_SHA512:
			digestAlgorithm = 2280;
			break;

		default:
			// An unknown algorithm is logged and thrown before any digest object is made.
			VSLog.error("E-Code:"+VSException.ErrorContents.ETC_HASH_ALGORITHM_ERROR.getCode()+",E-Message:"+VSException.ErrorContents.ETC_HASH_ALGORITHM_ERROR.getMessage());
			throw new VSException(VSException.ErrorContents.ETC_HASH_ALGORITHM_ERROR);
		}
		SGCrypto.setOperationMode(1120);
		
		byte[] out = null;

		try {
			// 해시 객체 생성
			SGDigest digest = new SGDigest(digestAlgorithm);
			// hash 메소드 호출
			out = digest.hash(input);

			return out;
		} catch (Exception e) {
			// Logs the stack trace at fatal level, then the error code, then rethrows with the
			// original cause attached.
			VSLog.fatal(e);
			VSLog.error("E-Code:"+VSException.ErrorContents.ETC_HASH_ERROR.getCode()+",E-Message:"+VSException.ErrorContents.ETC_HASH_ERROR.getMessage());
			throw new VSException(VSException.ErrorContents.ETC_HASH_ERROR, e);
		}

	}

	/**
	 * <PRE>
	 * 
	 * 바이너리 데이터에 대한 해시 처리 메소드
	 * 
	 * @param input
	 *            입력 데이터
	 * @param algorithm
	 *            해시 알고리즘
	 * </PRE>
	 * 
	 * @return String 결과 스트링
	 */
	public static String hash(byte[] input, int algorithm, int outEncoding) throws VSException {
		// hash 수행
		byte[] bytesHash = hash(input, algorithm);
		String ret = null;

		// ENCODE_BASE64 and any unknown value both produce Base64.
		switch (outEncoding) {
		case ENCODE_HEX:
			ret = new String(VSHex.encode(bytesHash));
			break;
		default:
			ret = VSBase64.encode(bytesHash);
			break;
		}

		return ret;
	}

	/**
	 * <PRE>
	 * 문자열에 대한 해시 처리 메소드
	 * 
	 * @param input
	 *            입력 문자열
	 * @param algorithm
	 *            해시 알고리즘
	 * </PRE>
	 * 
	 * @return String 결과 스트링
	 */
	public static String hash(String input, int algorithm, int outEncoding) throws VSException {
		// 입력값 확인
		if (input == null)
			return null;

		// A null string returned null above. The bytes use the platform default charset, so
		// non-ASCII input can hash differently across JVMs.
		byte[] bytesInput = input.getBytes();

		// hash 수행
		return hash(bytesInput, algorithm, outEncoding);
	}

}
