package com.seltavel.vestsign.external;

import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.util.SGUtils;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.exception.VSException.ErrorContents;
import com.seltavel.vestsign.log.VSLog;
import com.seltavel.vestsign.util.VSBase64;
import com.seltavel.vestsign.util.VSHash;

import java.io.UnsupportedEncodingException;

/**
 * Cipher class
 */
public class Cipher {
	/** SEED algorithm */
	public final static int ALGORITHM_SEED = 1;
	/** ARIA algorithm */
	public final static int ALGORITHM_ARIA = 2;
	/** AES algorithm */
	public final static int ALGORITHM_AES = 3;
	/** LEA algorithm */
	public final static int ALGORITHM_LEA = 4;

	/** ECB encryption mode */
	public final static int MODE_ECB = 1;
	/** CBC encryption mode */
	public final static int MODE_CBC = 2;
	/** CFB encryption mode */
	public final static int MODE_CFB = 3;
	/** OFB encryption mode */
	public final static int MODE_OFB = 4;
	/** CTR encryption mode */
	public final static int MODE_CTR = 5;

	/** no padding */
	public final static int PADDING_NONE = 1;
	/** zero padding */
	public final static int PADDING_ZERO = 2;
	/** PKCS7 padding */
	public final static int PADDING_PKCS7 = 3;

	static {
		// The library mode is set once when the class loads, and set again before each encrypt and
		// decrypt call below.
		SGCrypto.setOperationMode(1120);
	}

	/**
	 * These hold the library codes chosen in the constructor. A value the switches do not list
	 * leaves its field at -1, and -1 is then passed to SGCipher unchanged.
	 */
	private int cipherAlgorithm = -1;
	private int cipherMode = -1;
	private int cipherPadding = -1;

	/** bits block size passed to the cipher */
	private int bitBlockSize = 0;

	/**
	 * Initialize with defaults [MODE_CBC, PADDING_PKCS7]
	 * 
	 * @param algorithm
	 *            cipher algorithm
	 */
	public Cipher(int algorithm) {
		this(algorithm, MODE_CBC, PADDING_PKCS7);
	}

	/**
	 * Initialize with defaults [ALGORITHM_SEED, MODE_CBC, PADDING_PKCS7]
	 */
	public Cipher() {
		this(ALGORITHM_SEED, MODE_CBC, PADDING_PKCS7);
	}

	/**
	 * Initialize
	 * 
	 * @param algorithm
	 *            cipher algorithm
	 * @param mode
	 *            encryption mode
	 * @param padding
	 *            padding type
	 */
	public Cipher(int algorithm, int mode, int padding) {
		switch (algorithm) {
		case ALGORITHM_SEED:
			cipherAlgorithm = 2111;
			break;
		case ALGORITHM_ARIA:
			cipherAlgorithm = 2112;
			break;
		case ALGORITHM_AES:
			cipherAlgorithm = 2113;
			break;
		case ALGORITHM_LEA:
			cipherAlgorithm = 2114;
			break;
		}

		switch (mode) {
		case MODE_ECB:
			cipherMode = 2121;
			break;
		case MODE_CBC:
			cipherMode = 2122;
			break;
		case MODE_CFB:
			cipherMode = 2123;
			break;
		case MODE_OFB:
			cipherMode = 2124;
			break;
		case MODE_CTR:
			cipherMode = 2125;
			break;
		}

		switch (padding) {
		case PADDING_NONE:
			cipherPadding = 2130;
			break;
		case PADDING_ZERO:
			cipherPadding = 2131;
			break;
		case PADDING_PKCS7:
			cipherPadding = 2132;
			break;
		}
	}

	/**
	 * encrypt
	 * 
	 * @param plain
	 *            plaintext to encrypt
	 * @param key
	 *            encryption key
	 * @param iv
	 *            IV
	 * 
	 * @return encrypted cipher text
	 * @throws VSException
	 *             if there is an error in encrypt function
	 */
	public byte[] encrypt(byte[] plain, byte[] key, byte[] iv)
			throws VSException {
		byte[] ret = null;

		try {
			SGCrypto.setOperationMode(1120);

			// A new SGCipher is built on every call, so no cipher state carries between calls. A
			// setBitBlockSize made after construction takes effect on the next call.
			SGCipher cipher = new SGCipher(cipherAlgorithm, cipherMode,
					cipherPadding, bitBlockSize);

			// Any exception from the library is logged and rethrown as CIP_ENCRYPT_ERROR, so
			// callers handle only VSException from this step.
			ret = cipher.encrypt(plain, key, iv);
		} catch (Exception e) {
			VSLog.fatal(e);
			VSLog.error("E-CODE:"
					+ ErrorContents.CIP_ENCRYPT_ERROR.getCode() + ", E-MSG:"
					+ ErrorContents.CIP_ENCRYPT_ERROR.getMessage());
			throw new VSException(ErrorContents.CIP_ENCRYPT_ERROR, e);
		}

		return ret;
	}

	/**
	 * encrypt
	 * 
	 * @param strPlain
	 *            plaintext to encrypt
	 * @param strPw
	 *            password
	 * 
	 * @return base64 string of encrypted cipher text
	 * @throws VSException
	 *             if there is an error in encrypt function
	 */
	public String encrypt(String strPlain, String strPw) throws VSException {
		return this.encrypt(strPlain, strPw, null);
	}

	/**
	 * encrypt
	 * 
	 * @param strPlain
	 *            plaintext to encrypt
	 * @param strPw
	 *            password
	 * @param inputCharset
	 *            charset of 'strPlain'
	 * @return base64 string of encrypted cipher text
	 * @throws VSException
	 *             if there is an error in encrypt function
	 */
	public String encrypt(String strPlain, String strPw, String inputCharset)
			throws VSException {
		byte[] plain = null;

		// Decryption must use the same charset, or the text will not round-trip. An unsupported
		// charset name is logged and the default charset is used instead of failing.
		if (inputCharset == null) {
			/* use Java default charset */
			plain = strPlain.getBytes();
		} else {
			try {
				plain = strPlain.getBytes(inputCharset);
			} catch (UnsupportedEncodingException e) {
				VSLog.error(e);

				/* use Java default charset */
				plain = strPlain.getBytes();
			}
		}

		byte[] iv = new byte[16];

		byte[] key = new byte[16];

		// getBytes() here uses the platform default charset, so a non-ASCII password yields the
		// same key only on a JVM with the same default. A null password throws
		// NullPointerException at this point, outside the VSException wrapping.
		makeKey(strPw.getBytes(), iv, key);

		// The result is Base64 so it can be kept as text; decrypt(String, String) expects exactly
		// this form.
		byte[] encData = encrypt(plain, key, iv);

		return VSBase64.encode(encData);
	}

	/**
	 * encrypt
	 * 
	 * @param base64Plain
	 *            base64 string of plaintext to encrypt
	 * @param base64Key
	 *            base64 string of encryption key
	 * @param base64Iv
	 *            base64 string of IV
	 * 
	 * @return base64 string of encrypted cipher text
	 * @throws VSException
	 *             if there is an error in encrypt function
	 */
	public String encryptBase64(String base64Plain, String base64Key,
			String base64Iv) throws VSException {
		byte[] plain = VSBase64.decode(base64Plain);
		byte[] key = VSBase64.decode(base64Key);
		byte[] iv = VSBase64.decode(base64Iv);

		byte[] encData = encrypt(plain, key, iv);

		return VSBase64.encode(encData);
	}

	/*
	 * IV is taken from the hash of the password, key from the hash of that
	 * hash.
	 */
	private void makeKey(byte[] input, byte[] outIv, byte[] outKey)
			throws VSException {
		// Both outputs come from the password alone. The IV is the first 16 bytes of
		// SHA-256(password), and the key is the first 16 bytes of SHA-256 of that 32-byte digest.
		// The remaining 16 bytes of each digest are dropped. The same password therefore always
		// gives the same key and IV, which is what lets the password-based decrypt reverse the
		// password-based encrypt. A buffer longer than 32 bytes would make arraycopy throw.
		byte[] tmpHash = VSHash.hash(input, VSHash.ALGORITHM_SHA256);

		System.arraycopy(tmpHash, 0, outIv, 0, outIv.length);

		tmpHash = VSHash.hash(tmpHash, VSHash.ALGORITHM_SHA256);

		System.arraycopy(tmpHash, 0, outKey, 0, outKey.length);
	}

	/**
	 * encryptFile
	 * 
	 * @param inputFilePath
	 *            file path to encrypt
	 * @param outputFilePath
	 *            file path to write the encrypted data to
	 * @param key
	 *            encryption key
	 * @param iv
	 *            IV
	 * 
	 * @throws VSException
	 *             if there is an error in reading file, in writing file or
	 *             in encrypt function
	 */
	public void encryptFile(String inputFilePath, String outputFilePath,
			byte[] key, byte[] iv) throws VSException {
		byte[] plain = null;

		try {
			// The whole file is read into memory before encryption starts.
			plain = SGUtils.readFile(inputFilePath);
		} catch (Exception e) {
			VSLog.fatal(e);
			VSLog.error("E-CODE:"
					+ ErrorContents.CIP_FILE_READ_ERROR.getCode()
					+ ", E-MSG:" + ErrorContents.CIP_FILE_READ_ERROR.getMessage());
			throw new VSException(ErrorContents.CIP_FILE_READ_ERROR, e);
		}

		byte[] bytesEncData = encrypt(plain, key, iv);

		try {
			// The output is written only after encryption has succeeded, so a failed encryption
			// writes nothing to outputFilePath.
			SGUtils.saveFile(outputFilePath, bytesEncData);
		} catch (Exception e) {
			VSLog.fatal(e);
			VSLog.error("E-CODE:"
					+ ErrorContents.CIP_FILE_WRITE_ERROR.getCode()
					+ ", E-MSG:" + ErrorContents.CIP_FILE_WRITE_ERROR.getMessage());
			throw new VSException(ErrorContents.CIP_FILE_WRITE_ERROR, e);
		}
	}

	/**
	 * encryptFile
	 * 
	 * @param inputFilePath
	 *            file path to encrypt
	 * @param outputFilePath
	 *            file path to write the encrypted data to
	 * @param strPw
	 *            password
	 * @throws VSException
	 *             if there is an error in reading file, in writing file or
	 *             in encrypt function
	 */
	public void encryptFile(String inputFilePath, String outputFilePath,
			String strPw) throws VSException {
		byte[] iv = new byte[16];

		byte[] key = new byte[16];

		makeKey(strPw.getBytes(), iv, key);

		encryptFile(inputFilePath, outputFilePath, key, iv);
	}

	/**
	 * decrypt
	 * 
	 * @param encData
	 *            encrypted cipher text to decrypt
	 * @param key
	 *            decryption key
	 * @param iv
	 *            IV
	 * 
	 * @return decrypted plaintext
	 * @throws VSException
	 *             if there is an error in decrypt function
	 */
	public byte[] decrypt(byte[] encData, byte[] key, byte[] iv)
			throws VSException {
		byte[] ret = null;

		try {
			SGCrypto.setOperationMode(1120);

			SGCipher cipher = new SGCipher(cipherAlgorithm, cipherMode,
					cipherPadding, bitBlockSize);

			ret = cipher.decrypt(encData, key, iv);
		} catch (Exception e) {
			VSLog.fatal(e);
			VSLog.error("E-CODE:"
					+ ErrorContents.CIP_DECRYPT_ERROR.getCode() + ", E-MSG:"
					+ ErrorContents.CIP_DECRYPT_ERROR.getMessage());
			throw new VSException(ErrorContents.CIP_DECRYPT_ERROR, e);
		}

		return ret;
	}

	/**
	 * decrypt
	 * 
	 * @param base64EncData
	 *            base64 string of encrypted cipher text to decrypt
	 * @param strPw
	 *            password
	 * 
	 * @return decrypted plaintext
	 * @throws VSException
	 *             if there is an error in decrypt function
	 */
	public String decrypt(String base64EncData, String strPw)
			throws VSException {
		return this.decrypt(base64EncData, strPw, null);
	}

	/**
	 * decrypt
	 * 
	 * @param base64EncData
	 *            base64 string of encrypted cipher text to decrypt
	 * @param strPw
	 *            password
	 * @param outputCharset
	 *            charset of return plain text. For example, if charset is "UTF-8",
	 *            Korean(call '가') characters occupy 3 bytes.
	 * @return decrypted plaintext
	 * @throws VSException
	 *             if there is an error in decrypt function
	 */
	public String decrypt(String base64EncData, String strPw,
			String outputCharset) throws VSException {
		// The input must be the Base64 text produced by encrypt(String, String) with the same
		// password.
		byte[] encData = VSBase64.decode(base64EncData);

		byte[] iv = new byte[16];

		byte[] key = new byte[16];

		makeKey(strPw.getBytes(), iv, key);

		byte[] decData = decrypt(encData, key, iv);

		String ret = null;

		// An unsupported outputCharset is logged and the default charset is used rather than
		// throwing.
		if (outputCharset == null) {
			/* use Java default charset */
			ret = new String(decData);
		} else {
			try {
				ret = new String(decData, outputCharset);
			} catch (UnsupportedEncodingException e) {
				VSLog.error(e);

				/* use Java default charset */
				ret = new String(decData);
			}
		}

		return ret;
	}

	/**
	 * decryptBase64
	 * 
	 * @param base64EncData
	 *            base64 string of encrypted cipher text to decrypt
	 * @param base64Key
	 *            base64 string of decryption key
	 * @param base64Iv
	 *            base64 string of IV
	 * 
	 * @return base64 string of decrypted plaintext
	 * @throws VSException
	 *             if there is an error in decrypt function
	 */
	public String decryptBase64(String base64EncData, String base64Key,
			String base64Iv) throws VSException {
		byte[] encData = VSBase64.decode(base64EncData);

		byte[] key = VSBase64.decode(base64Key);
		byte[] iv = VSBase64.decode(base64Iv);

		byte[] decData = decrypt(encData, key, iv);

		// This returns Base64 of the plaintext bytes, not the text itself, so binary plaintext
		// passes through intact.
		return VSBase64.encode(decData);
	}

	/**
	 * decryptFile
	 * 
	 * @param inputFilePath
	 *            file path to decrypt
	 * @param outputFilePath
	 *            file path to write the decrypted data to
	 * @param key
	 *            decryption key
	 * @param iv
	 *            IV
	 * 
	 * @throws VSException
	 *             if there is an error in reading file, in writing file or
	 *             in decrypt function
	 */
	public void decryptFile(String inputFilePath, String outputFilePath,
			byte[] key, byte[] iv) throws VSException {
		byte[] encData = null;
		try {
			encData = SGUtils.readFile(inputFilePath);
		} catch (Exception e) {
			VSLog.fatal(e);
			VSLog.error("E-CODE:"
					+ ErrorContents.CIP_FILE_READ_ERROR.getCode()
					+ ", E-MSG:" + ErrorContents.CIP_FILE_READ_ERROR.getMessage());
			throw new VSException(ErrorContents.CIP_FILE_READ_ERROR, e);
		}

		byte[] bytesDecData = decrypt(encData, key, iv);

		try {
			// Nothing is written unless decryption succeeded first.
			SGUtils.saveFile(outputFilePath, bytesDecData);
		} catch (Exception e) {
			VSLog.fatal(e);
			VSLog.error("E-CODE:"
					+ ErrorContents.CIP_FILE_WRITE_ERROR.getCode()
					+ ", E-MSG:" + ErrorContents.CIP_FILE_WRITE_ERROR.getMessage());
			throw new VSException(ErrorContents.CIP_FILE_WRITE_ERROR, e);
		}
	}

	/**
	 * decryptFile
	 * 
	 * @param inputFilePath
	 *            file path to decrypt
	 * @param outputFilePath
	 *            file path to write the decrypted data to
	 * @param strPw
	 *            password
	 * 
	 * @throws VSException
	 *             if there is an error in reading file, in writing file or
	 *             in decrypt function
	 */
	public void decryptFile(String inputFilePath, String outputFilePath,
			String strPw) throws VSException {
		byte[] iv = new byte[16];

		byte[] key = new byte[16];

		makeKey(strPw.getBytes(), iv, key);

		decryptFile(inputFilePath, outputFilePath, key, iv);
	}

	/**
	 * setter of bitBlockSize.
	 * 
	 * @param bitBlockSize
	 *            bits block size
	 */
	public void setBitBlockSize(int bitBlockSize) {
		// The value is stored as given and used by every later encrypt or decrypt call; the
		// default 0 is passed through the same way.
		this.bitBlockSize = bitBlockSize;
	}
}
