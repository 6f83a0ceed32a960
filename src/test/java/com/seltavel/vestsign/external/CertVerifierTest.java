/*
 * Tests CertVerifier against the engine in a fixed order. It first runs with nothing listening,
 * then after EngineStandIn starts with serial 61 revoked, then with a PEM whose body is not
 * base64. The order matters because the engine started in the second test stays up for the rest of
 * the JVM.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.util.VSBase64;
import com.seltavel.vestsign.util.VSHex;

import java.math.BigInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CertVerifierTest {

	private static TestEnv.Pki valid = null;

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("certverify", null);
		// Serial 60, valid from yesterday for a year and not on the revoked list.
		valid = TestEnv.pki(60, -1, 365);
	}

	@Test
	@Order(1)
	void failsWithNoEngineRunning() {
		CertVerifier verifier = new CertVerifier();
		assertFalse(verifier.verify(valid.cert, 0));
		// No engine is listening yet, and the result is -201.
		assertEquals(-201, verifier.getLastErrorCode());
	}

	@Test
	@Order(2)
	void asksTheEngineForEachEncoding() throws Exception {
		TestEnv.startEngine(TestEnv.ENGINE_PORT, BigInteger.valueOf(61));
		CertVerifier verifier = new CertVerifier();
		// The same certificate is passed as PEM, base64 text, hex text and DER bytes, and each
		// must pass.
		assertTrue(verifier.verify(valid.pem(), 0));
		assertTrue(verifier.verify(VSBase64.encode(valid.cert), 1, 0));
		assertTrue(verifier.verify(VSHex.encode(valid.cert), 0, 1));
		assertTrue(verifier.verify(valid.cert, 1));
		assertEquals(0, verifier.getLastErrorCode());

		// Serial 61 is on the engine's revoked list and gives -20; serial 62 expired yesterday and
		// gives -10.
		assertFalse(verifier.verify(TestEnv.pki(61, -1, 365).cert, 0));
		assertEquals(-20, verifier.getLastErrorCode());
		assertFalse(verifier.verify(TestEnv.pki(62, -30, -1).cert, 1));
		assertEquals(-10, verifier.getLastErrorCode());
	}

	@Test
	@Order(3)
	void rejectsABadPem() {
		CertVerifier verifier = new CertVerifier();
		assertFalse(verifier.verify("-----BEGIN CERTIFICATE-----\n***\n-----END CERTIFICATE-----\n", 0));
		assertEquals(-352, verifier.getLastErrorCode());
	}
}
