package com.seltavel.vestsign.util;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.util.encoders.SGHex;

/**
 * <PRE>
 *	password 는 암호화한 뒤 16진수 인코딩해서 저장한다.
 *  password 를 이 모듈을 사용해서 생성한다.
 *	한 개의 인자가 필요하다.
 * </PRE>
 */
public class PasswordUtil {
	//  암호화 알고리즘 객체
	private SGCipher cipherCore = null;

	static {
	    // Set at class load and again in each method, so every call runs under this mode even if
	    // it is changed elsewhere.
	    SGCrypto.setOperationMode(1120);
	}
	
	/**
	 * <PRE>
	 * password 생성 유틸리티 메인 메소드
	 * </PRE>
	 * 
	 * @param args
	 *            실행 인자
	 * @return void
	 */
	public static void main(String[] args) {
		// Takes exactly one argument. Otherwise it prints the usage and exits.
		if (args.length != 1) {
			System.out.println("usage : java PassUtil [password]");
			return;
		}

		System.out.println("==========================================================");
		System.out.println("Encrypted Password [" + GetEncryptedPassword(args[0]) + "]");

	}

	public static byte[] GetDecryptedPassword(String sEncPwd) throws SGException {
		SGCrypto.setOperationMode(1120);
		
		// The stored value is hex text. Decoding it undoes the final hex step of
		// GetEncryptedPassword.
		byte []bEncPwd = SGHex.decode(sEncPwd.getBytes());
		// 복호화를 위한 키
		byte []bKey = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		byte []bIV = {7,4,0,7,9,4,5,4,5,7,0,1,1,6,1,1};
		byte []bPlainPwd = null;
		
		// The cipher code, key and IV must match GetEncryptedPassword. Changing only one side
		// leaves stored values undecryptable.
		SGCipher cipherCore = new SGCipher(2111);
		bPlainPwd = cipherCore.decrypt(bEncPwd, bKey,bIV);
		
		return bPlainPwd;
	}
	
	public static String GetEncryptedPassword(String sPlainPwd)	{
		SGCrypto.setOperationMode(1120);
		
		// 암호화를 위한 키
		byte []bKey = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		byte []bIV = {7,4,0,7,9,4,5,4,5,7,0,1,1,6,1,1};
		byte []bEncPwd = null;
		
		try	{			
			SGCipher cipherCore = new SGCipher(2111);
			// The plaintext is turned into bytes with the platform default charset. The same
			// charset is needed to read the decrypted bytes back.
			bEncPwd = cipherCore.encrypt(sPlainPwd.getBytes(), bKey,bIV);
		} catch(SGException e)	{
			// The error is only printed, and the method goes on to hex-encode.
			System.out.println("인증서 비밀번호 암호화 에러: " + e.getMessage());
		}
		return new String(SGHex.encode(bEncPwd));
	}
}
