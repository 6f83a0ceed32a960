/*
 * Checks that CertificateInfo reads back each field that TestEnv.pki puts into a certificate:
 * names, serial and validity, keys, signature, extensions, the PEM form and usage. It also checks
 * that input which is not a certificate throws IOException. One certificate, serial 300, valid
 * from two days ago for thirty days, is parsed once in setUp and shared by the tests.
 */
package com.seltavel.vestsign.external;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltavel.javarose.standard.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.x509.SubjectPublicKeyInfo;
import com.seltavel.vestsign.TestEnv;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateInfoTest {

	private static TestEnv.Pki pki = null;
	private static CertificateInfo info = null;

	@BeforeAll
	static void setUp() throws Exception {
		// Only the folder and configuration are needed; no engine is started.
		TestEnv.setUp("certinfo", null);
		pki = TestEnv.pki(300, -2, 30);
		info = new CertificateInfo(pki.cert);
	}

	@Test
	void readsNamesSerialAndDates() {
		assertEquals(3, info.getVersion());
		assertEquals(BigInteger.valueOf(300), info.getSerial());
		// 300 is 0x12c.
		assertEquals("12c", info.getSerialToHex());
		assertEquals("300", info.getSerialToString());
		// pki builds the name in C, O, OU, CN order, but it comes back starting from CN; issuer
		// equals subject because the certificate is self-signed.
		assertEquals("CN=user300,OU=personal,O=yessign,C=KR", info.getSubject());
		assertEquals("CN=user300,OU=personal,O=yessign,C=KR", info.getIssuer());
		// Lowercase attribute keys are accepted by each name getter.
		assertEquals("user300", info.getSubject("cn"));
		assertEquals("personal", info.getSubjectExt("ou"));
		assertEquals("yessign", info.getIssuer("o"));
		assertEquals("KR", info.getIssuer("c"));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(info.getStartDate().before(new Date()));
		assertTrue(info.getEndDate().after(new Date()));
		// yyyyMMdd strings sort like dates, so a start two days back compares below today and an
		// end thirty days ahead compares above.
		assertTrue(info.getStartDate("yyyyMMdd").compareTo(today) < 0 && info.getEndDate("yyyyMMdd").compareTo(today) > 0);
	}

	@Test
	void readsKeysSignatureAndExtensions() throws Exception {
		// The algorithm name comes back in upper case.
		assertEquals("SHA256WITHRSA", info.getSignatureAlgorithm());
		assertEquals(PKCSObjectIdentifiers.sha256WithRSAEncryption, info.getSignatureAlgorithmIdentifier().getAlgorithm());
		// A 2048-bit RSA key gives a 256-byte signature.
		assertEquals(256, info.getSignature().length);
		assertEquals("RSA", info.getPublicKeyAlgorithm());
		// Compared with the BIT STRING contents of the SubjectPublicKeyInfo, not with the whole
		// encoded key.
		assertArrayEquals(SubjectPublicKeyInfo.getInstance(pki.keys.getPublic().getEncoded()).getPublicKeyData().getBytes(), info.getPublicKey());
		byte[] keyId = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pki.keys.getPublic()).getKeyIdentifier();
		assertArrayEquals(keyId, info.getSubjectKeyIdentifier());
		assertArrayEquals(keyId, info.getAuthorityKeyIdentifier());
		// The first two key usage bits, 0x80 | 0x40.
		assertArrayEquals(new byte[] { (byte) 0xc0 }, info.getKeyUsage());
		assertEquals(TestEnv.POLICY, info.getPolicyIdentifier());
		assertEquals(TestEnv.USER_NOTICE, info.getUserNotice());
		// The message argument prints the whole name string if the OID is missing.
		assertTrue(info.getSubjectAlternativeName().contains("1.2.410.200004.10.1.1"), info.getSubjectAlternativeName());
		assertEquals("http://crl.example.test/crl1", info.getCRLDistPoint());
		assertEquals("http://ocsp.example.test", info.getOCSPUrl());
		assertEquals(TestEnv.REAL_NAME, info.getRealName());
	}

	@Test
	void readsPemAndUsage() throws Exception {
		CertificateInfo fromPem = new CertificateInfo(pki.pem());
		assertEquals(BigInteger.valueOf(300), fromPem.getSerial());
		assertEquals(pki.pem().replaceAll("\\s", ""), info.getCertificateToPEM().replaceAll("\\s", ""));
		// Usage text and corporation flag as they come out for the policy that pki sets.
		assertEquals("personal, general purpose", info.getUsage());
		assertFalse(info.isCorporationUsage());
	}

	@Test
	void keepsALargeSerialAndRejectsBytesThatAreNoCertificate() throws Exception {
		// 4294967596 is 2^32 + 300, beyond any 32-bit value, so the serial survives only if it is
		// kept whole as a BigInteger.
		assertEquals(BigInteger.valueOf(4294967596L), new CertificateInfo(TestEnv.pki(4294967596L, -1, 1).cert).getSerial());
		// Three arbitrary bytes and a plain string both fail to parse.
		assertThrows(IOException.class, () -> new CertificateInfo(new byte[] { 1, 2, 3 }));
		assertThrows(IOException.class, () -> new CertificateInfo("no certificate"));
	}
}
