/*
 * Tests Enveloper with the server pair that TestEnv.setUp puts in the configuration, and with a
 * certificate and key passed in, for strings, bytes and files. It also checks that a failure only
 * sets the error code, so a later file call on the same or a fresh instance still succeeds.
 * Finally, a PKCS#7 data ContentInfo, which is not enveloped data, must be rejected.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.util.VSBase64;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnveloperTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("envelope", null);
	}

	@Test
	void envelopesForTheConfiguredServer() throws Exception {
		Enveloper enveloper = new Enveloper();
		// Encodings 0 and 1 are each used on both sides; the byte forms below take and return raw
		// bytes.
		assertEquals("secret", enveloper.deEnvelope(enveloper.envelope("secret", 0), 0));
		assertEquals("hex secret", enveloper.deEnvelope(enveloper.envelope("hex secret", 1), 1));
		assertArrayEquals(new byte[] { 1, 2, 3 }, enveloper.deEnvelope(enveloper.envelope(new byte[] { 1, 2, 3 })));

		File plain = new File(TestEnv.dir, "plain.txt");
		File sealed = new File(TestEnv.dir, "plain.env");
		File opened = new File(TestEnv.dir, "plain.out");
		Files.write(plain.toPath(), "file secret".getBytes());
		// The file forms return 0 on success and write their result to the target path.
		assertEquals(0, enveloper.envelopeFile(plain.getPath(), sealed.getPath()));
		assertEquals(0, enveloper.deEnvelopeFile(sealed.getPath(), opened.getPath()));
		assertEquals("file secret", new String(Files.readAllBytes(opened.toPath())));
		// The error message is shown if an earlier step left a nonzero code.
		assertEquals(0, enveloper.getLastErrorCode(), enveloper.getLastErrorMsg());
	}

	@Test
	void envelopesForAGivenCertificateAndKey() throws Exception {
		// A second self-signed pair, serial 40, separate from the configured server.
		TestEnv.Pki other = TestEnv.pki(40, -1, 365);
		Enveloper enveloper = new Enveloper();
		String enveloped = enveloper.envelope("for other", other.pem(), 0);
		// Opened with the other pair's encrypted PKCS#8 key and its password instead of the
		// configured key.
		assertEquals("for other", enveloper.deEnvelope(enveloped, other.key, TestEnv.PASSWORD, 0));
		// The configured server key cannot open data made for another certificate: the result is
		// null and the code -402.
		assertNull(enveloper.deEnvelope(enveloped, 0));
		assertEquals(-402, enveloper.getLastErrorCode());

		File plain = new File(TestEnv.dir, "other.txt");
		File sealed = new File(TestEnv.dir, "other.env");
		File opened = new File(TestEnv.dir, "other.out");
		Files.write(plain.toPath(), "other file".getBytes());
		// A fresh Enveloper for each call, so neither depends on state left by the string calls.
		assertEquals(0, new Enveloper().envelopeFile(plain.getPath(), sealed.getPath(), other.pem()));
		assertEquals(0, new Enveloper().deEnvelopeFile(sealed.getPath(), opened.getPath(), other.key, TestEnv.PASSWORD));
		assertEquals("other file", new String(Files.readAllBytes(opened.toPath())));
	}

	@Test
	void rejectsNullMessageAndDataThatIsNotEnveloped() throws Exception {
		File plain = new File(TestEnv.dir, "after-failure.txt");
		File sealed = new File(TestEnv.dir, "after-failure.env");
		Files.write(plain.toPath(), "after a failure".getBytes());
		Enveloper enveloper = new Enveloper();
		// A null message gives null and -404 without throwing.
		assertNull(enveloper.envelope(null, 0));
		assertEquals(-404, enveloper.getLastErrorCode());
		// The same instance still envelopes a file after that failure.
		assertEquals(0, enveloper.envelopeFile(plain.getPath(), sealed.getPath()));

		// A well-formed PKCS#7 ContentInfo of type data, so it parses but is not enveloped data,
		// and the result is -403.
		byte[] data = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString("plain".getBytes())).getEncoded("DER");
		enveloper = new Enveloper();
		assertNull(enveloper.deEnvelope(VSBase64.encode(data), 0));
		assertEquals(-403, enveloper.getLastErrorCode());
		// sealed was made by the envelopeFile call above for the configured server, so the fresh
		// instance opens it right after failing on the data.
		assertEquals(0, enveloper.deEnvelopeFile(sealed.getPath(), new File(TestEnv.dir, "after-failure.out").getPath()));
	}
}
