package com.seltavel.javarose.crypto.params;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Stand-in for the maker's javarose SGRSAPublicKeyParameter: an RSA public key.
 */
public class SGRSAPublicKeyParameter extends RSAKeyParameters {

	public SGRSAPublicKeyParameter(BigInteger modulus, BigInteger exponent) {
		super(false, modulus, exponent);
	}
}
