/*
 * Builds one test environment per test class. setUp creates a folder under target/test-env. It
 * uses pki to make a server certificate and encrypted key, and writes them beside a JSON
 * configuration that lists two local engines, the log and audit folders and the encrypted key
 * password. It then points the VestConfDir system property at that folder. The other helpers serve
 * the tests: pki makes more self-signed certificates with a chosen serial and validity window,
 * hashContent and sha256 rebuild the identity hash those certificates carry, captureOut records
 * console output, and startEngine runs EngineStandIn on a port with a list of revoked serials.
 * setUp must run before startEngine, which writes into dir.
 */
package com.seltavel.vestsign;

import com.seltavel.javarose.standard.asn1.ASN1Encodable;
import com.seltavel.javarose.standard.asn1.ASN1ObjectIdentifier;
import com.seltavel.javarose.standard.asn1.DERBMPString;
import com.seltavel.javarose.standard.asn1.DERBitString;
import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.DERPrintableString;
import com.seltavel.javarose.standard.asn1.DERSequence;
import com.seltavel.javarose.standard.asn1.DERUTF8String;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.nist.NISTObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.x500.X500Name;
import com.seltavel.javarose.standard.asn1.x509.AccessDescription;
import com.seltavel.javarose.standard.asn1.x509.AlgorithmIdentifier;
import com.seltavel.javarose.standard.asn1.x509.AuthorityInformationAccess;
import com.seltavel.javarose.standard.asn1.x509.CRLDistPoint;
import com.seltavel.javarose.standard.asn1.x509.CertificatePolicies;
import com.seltavel.javarose.standard.asn1.x509.DistributionPoint;
import com.seltavel.javarose.standard.asn1.x509.DistributionPointName;
import com.seltavel.javarose.standard.asn1.x509.Extension;
import com.seltavel.javarose.standard.asn1.x509.GeneralName;
import com.seltavel.javarose.standard.asn1.x509.GeneralNames;
import com.seltavel.javarose.standard.asn1.x509.KeyUsage;
import com.seltavel.javarose.standard.asn1.x509.OtherName;
import com.seltavel.javarose.standard.asn1.x509.PolicyInformation;
import com.seltavel.javarose.standard.asn1.x509.PolicyQualifierId;
import com.seltavel.javarose.standard.asn1.x509.PolicyQualifierInfo;
import com.seltavel.vestsign.util.PasswordUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import standin.EngineStandIn;

/**
 * Test environment: certificates and encrypted keys made at run time, a configuration naming them
 * (VestConfDir points at it), and the engine stand-in on the configured ports. Each test class runs
 * in its own JVM, since the configuration is read once per JVM.
 */
public class TestEnv {

	/**
	 * Password for every encrypted key that pki makes; setUp writes it into the configuration only
	 * in the form PasswordUtil.GetEncryptedPassword returns.
	 */
	public static final String PASSWORD = "test1234";
	/**
	 * Both ports go into the configuration's engines list in this order, and startEngine starts
	 * EngineStandIn on whichever port a test asks for, so a test can leave one engine down.
	 */
	public static final int ENGINE_PORT = 18611;
	public static final int SECOND_ENGINE_PORT = 18612;
	/**
	 * Policy OID and notice text put into the certificatePolicies extension; CertificateInfoTest
	 * reads both back unchanged.
	 */
	public static final String POLICY = "1.2.410.200005.1.1.1";
	public static final String USER_NOTICE = "personal certificate notice";
	/**
	 * Both feed the identifyData in subjectAlternativeName, but IDN never appears in the
	 * certificate itself, only as a double SHA-256 over hashContent(IDN).
	 */
	public static final String REAL_NAME = "Hong Gildong";
	public static final String IDN = "8001011234567";
	/**
	 * Twenty ASCII bytes, encoded by hashContent as a BIT STRING of 160 bits.
	 */
	public static final byte[] RANDOM = "0123456789abcdef0123".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Null until setUp runs; startEngine and the tests put their files here.
	 */
	public static File dir = null;
	/**
	 * Serial 1 pair that setUp writes as the configured server certificate and key.
	 */
	public static Pki server = null;

	/** A certificate, its key pair and the key as an encrypted PKCS#8 DER (password PASSWORD). */
	public static class Pki {
		/**
		 * keys is the generated pair, cert the DER certificate and key the encrypted PKCS#8 DER of
		 * the private key.
		 */
		public KeyPair keys;
		public byte[] cert;
		public byte[] key;

		/**
		 * MIME base64 breaks the DER every 64 characters, and a newline is added before the END
		 * line because the encoder leaves none after the last chunk.
		 */
		public String pem() {
			return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert)
					+ "\n-----END CERTIFICATE-----\n";
		}
	}

	/**
	 * Writes the configuration and the server certificate and key under target/test-env/name and
	 * points VestConfDir there.
	 * 
	 * @param logDir the log-dir, or null for the folder's logs/
	 */
	public static void setUp(String name, String logDir) throws Exception {
		// Relative to the working directory, so each class name gets its own folder; mkdirs only
		// returns false when the folder exists, and files from earlier runs are overwritten.
		dir = new File("target/test-env/" + name);
		dir.mkdirs();
		// Goes into audit-dir, and into log-dir unless logDir is given, with the trailing slash
		// kept.
		String logs = dir.getPath() + "/logs/";
		new File(logs).mkdirs();
		// Valid from one day ago for 365 days, so it is current whenever the tests run.
		server = pki(1, -1, 365);
		Files.write(new File(dir, "svrCert.der").toPath(), server.cert);
		Files.write(new File(dir, "svrPri.key").toPath(), server.key);
		// The configuration names both engine ports, sends the log to logDir or logs/ and the
		// audit always to logs/, and stores the key password only in encrypted form.
		String config = "{\"module-name\": \"VestSign Client test\", \"module-version\": \"1.0\", \"secure-mode\": false, \"tcp-dump\": false,"
				+ " \"engines\": [{\"server-ip\": \"127.0.0.1\", \"server-port\": " + ENGINE_PORT + "},"
				+ " {\"server-ip\": \"127.0.0.1\", \"server-port\": " + SECOND_ENGINE_PORT + "}],"
				+ " \"log\": {\"log-dir\": \"" + (logDir == null ? logs : logDir) + "\", \"log-prefix\": \"vestsign_\", \"log-suffix\": \".log\", \"log-level\": 4},"
				+ " \"audit\": {\"audit-dir\": \"" + logs + "\", \"audit-prefix\": \"audit_\", \"audit-suffix\": \".log\"},"
				+ " \"certificate\": {\"servercert\": \"" + dir.getPath() + "/svrCert.der\", \"serverkey\": \"" + dir.getPath()
				+ "/svrPri.key\", \"serverpwd\": \"" + PasswordUtil.GetEncryptedPassword(PASSWORD) + "\"}}";
		// Written as UTF-8 under this fixed name, beside the certificate and key it names.
		Files.write(new File(dir, "vestsign_client_config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
		// Set only after every file is written, so the first read of the configuration finds them
		// all.
		System.setProperty("VestConfDir", dir.getPath());
	}

	/**
	 * A self-signed RSA certificate with the extensions a Korean NPKI user certificate carries, its
	 * identifyData holding REAL_NAME and the VID of IDN and RANDOM.
	 */
	public static Pki pki(long serial, int fromDays, int toDays) throws Exception {
		Pki pki = new Pki();
		// A fresh 2048-bit pair on each call, so every certificate has its own key.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		pki.keys = generator.generateKeyPair();

		// Milliseconds per day. fromDays and toDays are offsets from now: (-30, -1) gives a
		// certificate that expired yesterday, and (-1, 365) gives one valid today. The long
		// multiplier keeps the product from overflowing int.
		long day = 24L * 60 * 60 * 1000;
		// Subject and issuer are the same name, so the certificate is self-signed; the serial
		// appears in the CN, so serial 300 gives CN=user300.
		X500Name name = new X500Name("C=KR,O=yessign,OU=personal,CN=user" + serial);
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial),
				new Date(System.currentTimeMillis() + fromDays * day), new Date(System.currentTimeMillis() + toDays * day), name,
				pki.keys.getPublic());
		JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
		// Both identifiers come from the same public key, so the authority and subject key
		// identifiers are equal, as CertificateInfoTest checks.
		builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(pki.keys.getPublic()));
		builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(pki.keys.getPublic()));
		// Critical, with the first two bits set (0x80 and 0x40), which encodes as the single byte
		// 0xc0.
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		// One policy with a userNotice qualifier whose explicit text is a BMPString wrapped in a
		// SEQUENCE.
		builder.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
				new ASN1ObjectIdentifier(POLICY), new DERSequence(new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
						new DERSequence(new DERBMPString(USER_NOTICE)))))));
		// SEQUENCE of the SHA-256 algorithm identifier and an OCTET STRING holding SHA-256 applied
		// twice to the DER of hashContent(IDN).
		ASN1Encodable vid = new DERSequence(new ASN1Encodable[] { new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
				new DEROctetString(sha256(sha256(hashContent(IDN)))) });
		// The real name as UTF8String, then a SEQUENCE holding one SEQUENCE that pairs a fixed OID
		// with vid.
		ASN1Encodable identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String(REAL_NAME), new DERSequence(new DERSequence(
				new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"), vid })) });
		// Stored as an otherName under the identifyData OID; CertificateInfo.getRealName returns
		// the name from here in CertificateInfoTest.
		builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
				new OtherName(KISAObjectIdentifiers.id_kisa_identifyData, identifyData))));
		// One distribution point with a full-name URI and no reasons or CRL issuer;
		// getCRLDistPoint and getOCSPUrl read these URIs back.
		builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
				new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "http://crl.example.test/crl1"))),
				null, null) }));
		builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
				new GeneralName(GeneralName.uniformResourceIdentifier, "http://ocsp.example.test")));
		// Signed with the pair's own private key, so a 2048-bit key gives a 256-byte signature.
		pki.cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.keys.getPrivate())).getEncoded();

		// The private key's PKCS#8 DER, encrypted under PASSWORD with password-based AES-128-CBC
		// through a Bouncy Castle provider instance.
		pki.key = new PKCS8EncryptedPrivateKeyInfoBuilder(pki.keys.getPrivate().getEncoded())
				.build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC).setProvider(new BouncyCastleProvider())
						.build(PASSWORD.toCharArray()))
				.getEncoded();
		return pki;
	}

	/** DER of KISA's HashContent SEQUENCE { idn PrintableString, randomNum BIT STRING }. */
	public static byte[] hashContent(String idn) throws IOException {
		// For IDN this is a SEQUENCE of a 13-character PrintableString and a 160-bit BIT STRING;
		// pki hashes the result twice.
		return new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(RANDOM) }).getEncoded("DER");
	}

	public static byte[] sha256(byte[] data) throws Exception {
		// Gets a new MessageDigest on each call, so callers share no digest state.
		return MessageDigest.getInstance("SHA-256").digest(data);
	}

	/** Runs the code and returns what it printed to System.out. */
	public static String captureOut(Runnable code) {
		// System.out is process-wide, so output from other threads during run is captured too; the
		// finally block restores the old stream even when code throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			code.run();
		} finally {
			System.setOut(old);
		}
		// Decoded with the platform default charset.
		return out.toString();
	}

	/** Starts the engine stand-in in this JVM on the port, with the serials it lists as revoked. */
	public static void startEngine(final int port, BigInteger... revoked) throws Exception {
		// One file per port, so two engines in the same folder keep separate lists; an empty
		// revoked argument writes an empty file.
		final File revokedFile = new File(dir, "revoked-" + port + ".txt");
		List<String> lines = new ArrayList<String>();
		for (BigInteger serial : revoked) {
			// Lowercase hex with no leading zeros: serial 71 becomes 47, the same form
			// SignVerifierStatusTest writes into its RA file.
			lines.add(serial.toString(16));
		}
		Files.write(revokedFile.toPath(), lines);
		// The engine blocks in main, so it runs on its own thread; an IOException there is only
		// printed, and a failed start then shows up as the timeout below.
		Thread engine = new Thread() {
			@Override
			public void run() {
				try {
					EngineStandIn.main(new String[] { String.valueOf(port), revokedFile.getPath() });
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// A daemon thread, so the running engine does not keep the JVM alive after the tests
		// finish.
		engine.setDaemon(true);
		engine.start();
		// Tries to connect up to 100 times, 50 ms apart, about five seconds in all, and returns at
		// the first connection accepted.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		// Reached only when none of the 100 connection attempts succeeded.
		throw new IOException("engine stand-in did not start on " + port);
	}
}
