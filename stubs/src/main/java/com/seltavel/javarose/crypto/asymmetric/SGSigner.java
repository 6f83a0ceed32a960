package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;

import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * Stand-in for the maker's javarose SGSigner: verifies RSA PKCS#1 v1.5 signatures (sign type 2752)
 * with BouncyCastle.
 */
public class SGSigner {

	private SGRSASignerParameter param = null;

	public SGSigner(SGRSASignerParameter param) {
		this.param = param;
	}

	public boolean verify(SGRSAPublicKeyParameter publicKey, byte[] message, byte[] signature) throws SGException {
		if (param.getSignType() != 2752 || param.getDigest() == null) {
			throw new SGException("signer.unsupported sign type " + param.getSignType());
		}
		RSADigestSigner signer = new RSADigestSigner(param.getDigest().getDigest());
		signer.init(false, publicKey);
		signer.update(message, 0, message.length);
		return signer.verifySignature(signature);
	}
}
