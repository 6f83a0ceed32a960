package com.seltavel.javarose.crypto.digests;

import com.seltavel.javarose.SGException;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * Stand-in for the maker's javarose SGDigest: MD2, MD4, MD5 and the SHA family, done by
 * BouncyCastle.
 */
public class SGDigest {

	private Digest digest = null;

	public SGDigest(int algorithm) throws SGException {
		switch (algorithm) {
		case 2210:
			digest = new MD2Digest();
			break;
		case 2220:
			digest = new MD4Digest();
			break;
		case 2230:
			digest = new MD5Digest();
			break;
		case 2240:
			digest = new SHA1Digest();
			break;
		case 2250:
			digest = new SHA224Digest();
			break;
		case 2260:
			digest = new SHA256Digest();
			break;
		case 2270:
			digest = new SHA384Digest();
			break;
		case 2280:
			digest = new SHA512Digest();
			break;
		default:
			throw new SGException("digest.unsupported algorithm " + algorithm);
		}
	}

	public byte[] hash(byte[] data) {
		byte[] out = new byte[digest.getDigestSize()];
		digest.reset();
		digest.update(data, 0, data.length);
		digest.doFinal(out, 0);
		return out;
	}

	/** The BouncyCastle digest, for SGSigner. */
	public Digest getDigest() {
		return digest;
	}
}
