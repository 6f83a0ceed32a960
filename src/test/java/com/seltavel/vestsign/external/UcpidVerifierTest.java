/*
 * Checks that UcpidVerifier reads the fields back out of a signed person-info request, and that it
 * reports a signature that no longer matches its content. setUp signs a single request once with a
 * TestEnv certificate and starts the engine, and both tests reuse that request. The second test
 * also runs a good request through the same verifier after a failed one, to show that a failure
 * does not stay in its last error code.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.pkcs.SignedData;
import com.seltavel.vestsign.TestEnv;
import com.seltavel.vestsign.base.bean.UCPIDResult;
import com.seltavel.vestsign.util.VSBase64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UcpidVerifierTest {

	/**
	 * Base64 ContentInfo of the signed request, built once in setUp; both tests only read it.
	 */
	private static String signed = null;

	@BeforeAll
	static void setUp() throws Exception {
		TestEnv.setUp("ucpid", null);
		// The 80 shows up again as user80 in the subject DN that the first test expects.
		TestEnv.Pki signer = TestEnv.pki(80, -1, 365);
		signed = new Sign().sign("person info request", VSBase64.encode(signer.cert), VSBase64.encode(signer.key), TestEnv.PASSWORD, 0);
		// Started here once for both tests, after the signature exists; neither test starts an
		// engine itself.
		TestEnv.startEngine(TestEnv.ENGINE_PORT);
	}

	@Test
	void answersFromTheSignedRequest() {
		UcpidVerifier verifier = new UcpidVerifier();
		// The request number and CP code passed here come back unchanged in the result, as the
		// last two assertions check.
		UCPIDResult result = verifier.verify(signed, "REQ-0001", 0, "CP01");
		// The error message is the assertion text, so a non-zero code shows why verification
		// failed.
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());
		assertEquals(0, result.getVerifyResultCode());
		assertEquals(1, result.getVersion());
		assertEquals("CN=user80,OU=personal,O=yessign,C=KR", result.getCertDn());
		assertEquals(TestEnv.REAL_NAME, result.getRealName());
		assertEquals("REQ-0001", result.getCpRequestNumber());
		assertEquals("CP01", result.getCpCode());
	}

	@Test
	void reportsASignatureThatDoesNotHold() throws Exception {
		// Unwraps the SignedData so its parts can be reassembled around a different content.
		SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(VSBase64.decode(signed)).getContent());
		// Keeps the original certificates, CRLs and signer infos but replaces the encapsulated
		// data, so the signature was made over bytes other than those the message now carries.
		SignedData forged = new SignedData(signedData.getVersion(), signedData.getDigestAlgorithms(),
				new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString("forged request".getBytes())), signedData.getCertificates(),
				signedData.getCRLs(), signedData.getSignerInfos());
		UcpidVerifier verifier = new UcpidVerifier();
		UCPIDResult result = verifier.verify(VSBase64.encode(new ContentInfo(PKCSObjectIdentifiers.signedData, forged).getEncoded("DER")), 0);
		assertNotEquals(0, result.getVerifyResultCode());
		// A failed verify also records its result code as the verifier's last error code.
		assertEquals(result.getVerifyResultCode(), verifier.getLastErrorCode());

		// Reuses the same verifier after the failure; a good request must bring the last error
		// code back to zero.
		assertEquals(0, verifier.verify(signed, 0).getVerifyResultCode());
		assertEquals(0, verifier.getLastErrorCode(), verifier.getLastErrorMsg());
	}
}
