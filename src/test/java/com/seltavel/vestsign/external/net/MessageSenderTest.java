/*
 * Runs MessageSender against two live engines and checks that sendAll gathers a reply from each
 * one. It then turns on frame dumping and secure mode on the shared VSConfig singleton and checks
 * that a certificate verification still succeeds and prints the channel's read and write frames.
 * These settings are process-wide and are left on, so anything that runs later in the same JVM
 * sees them.
 */
package com.seltavel.vestsign.external.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.base.asn1.ASN1Message.MessageType;
import com.seltavel.vestsign.base.asn1.ReqMessage;
import com.seltavel.vestsign.base.asn1.ResMessage;
import com.seltavel.vestsign.external.CertVerifier;
import com.seltavel.vestsign.external.VSConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessageSenderTest {

	private static TestEnv.Pki pki = null;

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("sendall", null);
		pki = TestEnv.pki(90, -1, 365);
		TestEnv.startEngine(TestEnv.ENGINE_PORT);
		TestEnv.startEngine(TestEnv.SECOND_ENGINE_PORT);
	}

	@Test
	void sendsToEveryEngineAndFoldsTheAnswers() throws Exception {
		// Both engines refuse NONE_SERVICE; each refusal adds a bracketed code and message in
		// engine order, and the folded result code is -9000.
		ResMessage folded = new MessageSender().sendAll(new ReqMessage(MessageType.NONE_SERVICE));
		assertEquals(-9000, folded.getResultCode());
		assertEquals("[-1]unsupported request type.[-1]unsupported request type.", folded.getResultMessage());

		// A CRL request for the test certificate is accepted, so the folded result code is 0.
		ResMessage ok = new MessageSender().sendAll(new ReqMessage(MessageType.CRL_SERVICE, new SGCertificate(pki.cert).getCertificate()));
		assertEquals(0, ok.getResultCode());
	}

	@Test
	void dumpsFramesAndWorksInSecureMode() {
		VSConfig.getInstance().setTcpDump(true);
		VSConfig.getInstance().setSecureMode(true);
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand back the verify result.
		final boolean[] valid = new boolean[1];
		String out = TestEnv.captureOut(() -> valid[0] = new CertVerifier().verify(pki.cert, 0));
		assertTrue(valid[0]);
		// These frame markers appear only because setTcpDump(true) was called above.
		assertTrue(out.contains("[SnowChannel write "), out);
		assertTrue(out.contains("[SnowChannel read "), out);
	}
}
