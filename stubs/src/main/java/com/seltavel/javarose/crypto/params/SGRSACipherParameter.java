package com.seltavel.javarose.crypto.params;

/**
 * Stand-in for the maker's javarose SGRSACipherParameter: the encryption type for
 * SGAsymmetricCipher.
 */
public class SGRSACipherParameter {

	private int encType = 0;

	public void setEncType(int encType) {
		this.encType = encType;
	}

	public int getEncType() {
		return encType;
	}
}
