/*
 * Signs one message with three certificates: serial 70 valid, serial 71 valid but revoked on the
 * engine, and serial 72 expired yesterday. It then verifies each with several status check values.
 * Values 0 and 1 use EngineStandIn, started after signing with 71 revoked; value 3 reads the
 * properties file given to setRaConfFileName.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.util.VSBase64;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignVerifierStatusTest {

	private static String good = null;
	private static String revoked = null;
	private static String expired = null;

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("signstatus", null);
		good = sign(TestEnv.pki(70, -1, 365));
		revoked = sign(TestEnv.pki(71, -1, 365));
		expired = sign(TestEnv.pki(72, -30, -1));
		TestEnv.startEngine(TestEnv.ENGINE_PORT, BigInteger.valueOf(71));
	}

	private static String sign(TestEnv.Pki signer) {
		return new Sign().sign("status message", VSBase64.encode(signer.cert), VSBase64.encode(signer.key), TestEnv.PASSWORD, 0);
	}

	private static int verify(String signed, int statusCheck, String raConfFile) {
		SignVerifier verifier = new SignVerifier(signed, statusCheck);
		// Left unset when no file is named.
		if (raConfFile != null) {
			verifier.setRaConfFileName(raConfFile);
		}
		verifier.verify();
		return verifier.getLastErrorCode();
	}

	@Test
	void checksCrlAndOcspStatusWithTheEngine() {
		for (int statusCheck = 0; statusCheck <= 1; statusCheck++) {
			assertEquals(0, verify(good, statusCheck, null));
			assertEquals(-20, verify(revoked, statusCheck, null));
		}
	}

	@Test
	void checksStatusWithTheRa() throws Exception {
		File raConf = new File(TestEnv.dir, "ra_client.properties");
		// Lists revoked serials in hex: 47 is serial 71.
		Files.write(raConf.toPath(), "revoked=47\n".getBytes());
		assertEquals(0, verify(good, 3, raConf.getPath()));
		// The RA check gives a positive 101 for the revoked certificate, unlike the engine's -20;
		// the expired one gives -10 and a missing properties file gives -500.
		assertEquals(101, verify(revoked, 3, raConf.getPath()));
		assertEquals(-10, verify(expired, 3, raConf.getPath()));
		assertEquals(-500, verify(good, 3, new File(TestEnv.dir, "missing.properties").getPath()));
	}
}
