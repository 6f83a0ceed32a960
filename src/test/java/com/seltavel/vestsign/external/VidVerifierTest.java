/*
 * Builds a client VID message by hand and checks that VidVerifier accepts it for the right
 * identity number and rejects a wrong number or a destroyed session key. It then checks the PEM,
 * Base64 and script forms in which the verifier writes out the server certificate. setUp builds
 * the message once: a 16-byte session key RSA-encrypted to TestEnv's server public key, followed
 * by the SEED-CBC encryption of TestEnv.hashContent.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.util.VSBase64;
import com.seltavel.vestsign.util.VSHex;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VidVerifierTest {

	/**
	 * Certificate passed to every verifyVirtualID call.
	 */
	private static CertificateInfo signer = null;
	private static byte[] vidMessage = null;

	/** The client's VID message: the RSA-encrypted SEED key, then SEED-CBC with a zero IV of the HashContent. */
	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("vid", null);
		signer = new CertificateInfo(TestEnv.pki(50, -1, 365).cert);
		// 16 bytes, the 128-bit key length that SEED takes.
		byte[] sessionKey = "0123456789abcdef".getBytes();
		javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, TestEnv.server.keys.getPublic());
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write(rsa.doFinal(sessionKey));
		// The ciphertext is appended directly after the RSA block, with no length field or
		// separator between the two parts.
		message.write(new Cipher(Cipher.ALGORITHM_SEED).encrypt(TestEnv.hashContent(""), sessionKey, new byte[16]));
		vidMessage = message.toByteArray();
	}

	@Test
	void verifiesTheIdentityNumber() {
		VidVerifier verifier = new VidVerifier();
		assertTrue(verifier.verifyVirtualID(VSBase64.encode(vidMessage), TestEnv.IDN, signer));
		// The same message hex-encoded also verifies; the hex form goes through the four-argument
		// overload with 1.
		assertTrue(verifier.verifyVirtualID(VSHex.encode(vidMessage), TestEnv.IDN, signer, 1));
		// Checked after both calls: a success leaves the last error code at zero.
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());

		// Only the identity number differs from the accepted calls above, so this case tests the
		// number check on its own.
		assertFalse(verifier.verifyVirtualID(VSBase64.encode(vidMessage), "9001011234567", signer));
		assertEquals(-310, verifier.getLastErrorCode());

		byte[] zeroKey = vidMessage.clone();
		// Zeroes the first 256 bytes, at the front of the message where the RSA-encrypted session
		// key starts, so the session key can no longer be recovered.
		Arrays.fill(zeroKey, 0, 256, (byte) 0);
		assertFalse(verifier.verifyVirtualID(VSBase64.encode(zeroKey), TestEnv.IDN, signer));
		assertEquals(-303, verifier.getLastErrorCode());
	}

	@Test
	void writesTheServerCertificate() {
		VidVerifier verifier = new VidVerifier();
		String pem = verifier.writeServerCertPem();
		// Strips whitespace on both sides so that line breaks in the PEM body do not affect the
		// comparison.
		assertEquals(TestEnv.server.pem().replaceAll("\\s", ""), pem.replaceAll("\\s", ""));
		assertEquals(VSBase64.encode(TestEnv.server.cert), verifier.writeServerCertBase64());
		String script = verifier.writeServerCertScript("sc");
		// The script form declares the named variable and then appends each PEM line as a quoted
		// string ending in an escaped newline.
		assertTrue(script.startsWith("var sc = '\\n';\nsc += '-----BEGIN CERTIFICATE-----\\n';\n"), script);
		assertTrue(script.endsWith("sc += '-----END CERTIFICATE-----\\n';\n"), script);
	}
}
