package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.crypto.digests.SGDigest;

/**
 * Stand-in for the maker's javarose SGRSASignerParameter: the sign type and digest for SGSigner.
 */
public class SGRSASignerParameter {

	private int signType = 0;
	private SGDigest digest = null;

	public void setSignType(int signType) {
		this.signType = signType;
	}

	public int getSignType() {
		return signType;
	}

	public void setDigest(SGDigest digest) {
		this.digest = digest;
	}

	public SGDigest getDigest() {
		return digest;
	}
}
