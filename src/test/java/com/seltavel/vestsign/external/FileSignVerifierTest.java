/*
 * Tests FileSignVerifier on a signed file made once in setUp with the byte form of Sign and a
 * serial-20 certificate. The tests cover writing the signed message out, checking a separate plain
 * file against the signature, and a missing input file. No engine is started.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seltavel.vestsign.TestEnv;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FileSignVerifierTest {

	private static File signed = null;
	private static File out = null;

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("filesign", null);
		TestEnv.Pki signer = TestEnv.pki(20, -1, 365);
		signed = new File(TestEnv.dir, "message.p7");
		out = new File(TestEnv.dir, "message.out");
		// The byte form of sign returns the DER signed data, and it is written to the file as is.
		Files.write(signed.toPath(), new Sign().sign("file message".getBytes(), signer.cert, signer.key, TestEnv.PASSWORD.getBytes()));
	}

	@Test
	void writesTheSignedMessage() throws Exception {
		FileSignVerifier verifier = new FileSignVerifier(signed.getPath(), out.getPath(), 2);
		verifier.verify();
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());
		// The output file receives the message that the signature covers.
		assertEquals("file message", new String(Files.readAllBytes(out.toPath())));
		assertEquals("user20", verifier.getSignerCertificate().getSubject("cn"));
	}

	@Test
	void verifiesAPlainFileAgainstTheSignature() throws Exception {
		File plain = new File(TestEnv.dir, "plain.txt");
		Files.write(plain.toPath(), "file message".getBytes());
		// With the plain-file argument the message comes from that file, so the changed content
		// below gives -252.
		FileSignVerifier verifier = new FileSignVerifier(signed.getPath(), out.getPath(), plain.getPath(), 2);
		verifier.verify();
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());

		Files.write(plain.toPath(), "other message".getBytes());
		verifier = new FileSignVerifier(signed.getPath(), out.getPath(), plain.getPath(), 2);
		verifier.verify();
		assertEquals(-252, verifier.getLastErrorCode());
	}

	@Test
	void missingInputFileFails() {
		FileSignVerifier verifier = new FileSignVerifier(new File(TestEnv.dir, "missing.p7").getPath(), out.getPath(), 2);
		verifier.verify();
		// A signed file that does not exist gives -259; verify reports the error through its code
		// rather than by throwing.
		assertEquals(-259, verifier.getLastErrorCode());
	}
}
