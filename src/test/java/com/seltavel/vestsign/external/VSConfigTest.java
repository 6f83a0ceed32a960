/*
 * Runs the configuration and certificate-usage command-line entry points in the config environment
 * and searches their captured standard output for key settings. It then checks that the server
 * certificate and key loaded by the VSConfig singleton belong to TestEnv's server key pair. Each
 * assertion passes the captured text as its failure message.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.javarose.standard.asn1.pkcs.RSAPrivateKey;
import com.seltavel.vestsign.TestEnv;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VSConfigTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("config", null);
	}

	@Test
	void printsSettingsAndLoadsServerCertificateAndKey() {
		String out = TestEnv.captureOut(() -> VSConfig.main(new String[0]));
		assertTrue(out.contains("module-name:VestSign Client test"), out);
		assertTrue(out.contains("engines:[[127.0.0.1:18611], [127.0.0.1:18612]]"), out);
		assertTrue(out.contains("loadingMethod:[vestConfDir]"), out);
		// The server key password is printed masked, never in clear.
		assertTrue(out.contains("serverKeyPwd:****"), out);

		VSConfig config = VSConfig.getInstance();
		assertEquals(BigInteger.ONE, config.getServerCert().getSerial());
		BigInteger modulus = ((RSAPublicKey) TestEnv.server.keys.getPublic()).getModulus();
		// Compares moduli because the config hands back the private key as DER; a shared modulus
		// with TestEnv's server public key shows the two keys form a pair.
		assertEquals(modulus, RSAPrivateKey.getInstance(config.getServerKey()).getModulus());
	}

	@Test
	void printsCertificateUsages() {
		String out = TestEnv.captureOut(() -> VSCertificateUsage.main(new String[0]));
		assertTrue(out.contains("[1.2.410.200005.1.1.5:yessign:corporate, general purpose:true]"), out);
	}
}
