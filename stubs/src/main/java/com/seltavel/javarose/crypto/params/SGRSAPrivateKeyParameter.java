package com.seltavel.javarose.crypto.params;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * Stand-in for the maker's javarose SGRSAPrivateKeyParameter: an RSA private key with its CRT
 * values.
 */
public class SGRSAPrivateKeyParameter extends RSAPrivateCrtKeyParameters {

	public SGRSAPrivateKeyParameter(BigInteger modulus, BigInteger privateExponent, BigInteger publicExponent,
			BigInteger p, BigInteger q, BigInteger dp, BigInteger dq, BigInteger qInv) {
		super(modulus, publicExponent, privateExponent, p, q, dp, dq, qInv);
	}
}
