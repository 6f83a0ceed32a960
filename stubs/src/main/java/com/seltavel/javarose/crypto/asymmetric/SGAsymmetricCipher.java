package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;

import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;

/**
 * Stand-in for the maker's javarose SGAsymmetricCipher: RSAES-PKCS1-v1_5 decryption (encryption
 * type 2652) with BouncyCastle.
 */
public class SGAsymmetricCipher {

	private SGRSACipherParameter param = null;

	public SGAsymmetricCipher(SGRSACipherParameter param) {
		this.param = param;
	}

	public byte[] decrypt(SGRSAPrivateKeyParameter privateKey, byte[] data) throws SGException {
		if (param.getEncType() != 2652) {
			throw new SGException("asymmetric.unsupported encryption type " + param.getEncType());
		}
		try {
			PKCS1Encoding cipher = new PKCS1Encoding(new RSAEngine());
			cipher.init(false, privateKey);
			return cipher.processBlock(data, 0, data.length);
		} catch (Exception e) {
			throw new SGException("asymmetric.decrypt failed: " + e.getMessage());
		}
	}
}
