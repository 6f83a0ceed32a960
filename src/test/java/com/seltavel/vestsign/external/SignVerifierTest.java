/*
 * Covers Sign and SignVerifier with no engine running. It signs in base64, hex and byte forms and
 * reads back the message, signer and signature. It also tries a wrong key password, a detached raw
 * RSA signature checked against a PEM certificate, undecodable or unsigned input, and an
 * unsupported status check value. Last, P1SignVerifier checks a PKCS#1 signature against a given
 * public key. One serial-10 signer made in setUp is used throughout.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.util.VSBase64;
import com.seltavel.vestsign.util.VSHex;

import java.security.Signature;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignVerifierTest {

	private static TestEnv.Pki signer = null;

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("sign", null);
		signer = TestEnv.pki(10, -1, 365);
	}

	@Test
	void signsAndVerifiesBase64HexAndBytes() throws Exception {
		Sign sign = new Sign();
		// Base64 inputs with 0 here; the hex call below passes hex inputs with 1, and its verifier
		// gets 1 as a third argument to match.
		String base64 = sign.sign("hello", VSBase64.encode(signer.cert), VSBase64.encode(signer.key), TestEnv.PASSWORD, 0);
		assertEquals(0, sign.getLastErrorCode());
		// No engine runs in this class, yet status check 2 still verifies with code 0.
		SignVerifier verifier = new SignVerifier(base64, 2);
		verifier.verify();
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());
		assertEquals("hello", verifier.getSignedMessageText());
		assertEquals("user10", verifier.getSignerCertificate().getSubject("cn"));
		// The verifier's signature equals the one Bouncy Castle parses out of the first
		// SignerInfo.
		assertArrayEquals(new CMSSignedData(VSBase64.decode(base64)).getSignerInfos().getSigners().iterator().next().getSignature(),
				verifier.getSignature());
		// The signer uses RSA, so isKCDSA is false.
		assertFalse(verifier.isKCDSA());

		String hex = sign.sign("hello hex", VSHex.encode(signer.cert), VSHex.encode(signer.key), TestEnv.PASSWORD, 1);
		verifier = new SignVerifier(hex, 2, 1);
		verifier.verify();
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());
		assertEquals("hello hex", verifier.getSignedMessageText());

		byte[] bytes = sign.sign("hello bytes".getBytes(), signer.cert, signer.key, TestEnv.PASSWORD.getBytes());
		// encodeBytes turns the DER bytes into base64 for the string constructor.
		verifier = new SignVerifier(VSBase64.encodeBytes(bytes), 2);
		verifier.verify();
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());
		assertEquals("hello bytes", verifier.getSignedMessageText());
	}

	@Test
	void wrongKeyPasswordFailsToSign() {
		Sign sign = new Sign();
		// A wrong password gives an empty string and -450 from the string form, but null from the
		// byte form.
		assertEquals("", sign.sign("hello", VSBase64.encode(signer.cert), VSBase64.encode(signer.key), "wrong", 0));
		assertEquals(-450, sign.getLastErrorCode());
		assertNull(sign.sign("hello".getBytes(), signer.cert, signer.key, "wrong".getBytes()));
	}

	/** A PKCS#1 v1.5 SHA-256 signature by the signer's key. */
	private static byte[] rawSignature(String message) throws Exception {
		// SHA-256 with PKCS#1 v1.5 padding, the raw form that both SignVerifier and P1SignVerifier
		// accept.
		Signature rsa = Signature.getInstance("SHA256withRSA");
		rsa.initSign(signer.keys.getPrivate());
		rsa.update(message.getBytes());
		return rsa.sign();
	}

	@Test
	void verifiesRawSignatureWithPemCertificate() throws Exception {
		byte[] signature = rawSignature("raw message");
		// Message, PEM certificate and detached signature are passed separately; changing the
		// message below gives -252.
		SignVerifier verifier = new SignVerifier("raw message".getBytes(), signer.pem(), signature, 2);
		verifier.verify();
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());
		assertArrayEquals(signature, verifier.getSignature());

		verifier = new SignVerifier("changed message".getBytes(), signer.pem(), signature, 2);
		verifier.verify();
		assertEquals(-252, verifier.getLastErrorCode());
	}

	@Test
	void rejectsUndecodableDataAndUnknownStatusCheck() throws Exception {
		// Text that is not base64, and text that is not hex in the hex form, both give -251.
		SignVerifier verifier = new SignVerifier("not*base64!", 2);
		verifier.verify();
		assertEquals(-251, verifier.getLastErrorCode());
		verifier = new SignVerifier("zz", 2, 1);
		verifier.verify();
		assertEquals(-251, verifier.getLastErrorCode());
		// A parseable data ContentInfo that is not signed data gives -253.
		byte[] data = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString("not signed".getBytes())).getEncoded("DER");
		verifier = new SignVerifier(VSBase64.encode(data), 2);
		verifier.verify();
		assertEquals(-253, verifier.getLastErrorCode());

		Sign sign = new Sign();
		// Status check value 4 gives -256 even though the signed data is valid.
		verifier = new SignVerifier(sign.sign("hello", VSBase64.encode(signer.cert), VSBase64.encode(signer.key), TestEnv.PASSWORD, 0), 4);
		verifier.verify();
		assertEquals(-256, verifier.getLastErrorCode());
	}

	@Test
	void verifiesPkcs1Signature() throws Exception {
		byte[] signature = rawSignature("pkcs1 message");
		// The X.509 SubjectPublicKeyInfo DER of the signer's key; changing the last character of
		// the message makes verify return false.
		byte[] publicKey = signer.keys.getPublic().getEncoded();
		assertTrue(new P1SignVerifier("pkcs1 message".getBytes(), signature, publicKey).verify());
		assertFalse(new P1SignVerifier("pkcs1 messagE".getBytes(), signature, publicKey).verify());
	}
}
