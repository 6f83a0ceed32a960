package com.seltavel.javarose.util.encoders;

import java.io.IOException;
import java.io.StringReader;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Stand-in for the maker's javarose SGPEMEncoder: PEM to DER by BouncyCastle.
 */
public class SGPEMEncoder {

	public byte[] decode(String pem) throws IOException {
		PemObject object = new PemReader(new StringReader(pem)).readPemObject();
		if (object == null) {
			throw new IOException("no PEM object found");
		}
		return object.getContent();
	}
}
