/*
 * Parses DER into a SEQUENCE and throws IOException for any other input.
 */
package com.seltavel.javarose.standard.asn1.util;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Stand-in for the maker's javarose SGASN1Encoder: DER bytes to an ASN.1 SEQUENCE.
 */
public class SGASN1Encoder {

	public static ASN1Sequence encodeSequence(byte[] der) throws IOException {
		ASN1Primitive primitive = null;
		try {
			primitive = ASN1Primitive.fromByteArray(der);
		} catch (RuntimeException e) {
			throw new IOException("not DER: " + e.getMessage(), e);
		}
		if (!(primitive instanceof ASN1Sequence)) {
			throw new IOException("not an ASN.1 SEQUENCE");
		}
		return (ASN1Sequence) primitive;
	}
}
