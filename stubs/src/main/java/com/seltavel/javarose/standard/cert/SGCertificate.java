/*
 * Parses an X.509 certificate from DER, PEM or a BouncyCastle structure, and reads its extensions
 * once at construction for the extension getters. Subject and issuer come back in RFC 2253 form
 * through X500Principal, or in BouncyCastle's own form if encoding fails. The policy getter reads
 * only the first policy. The CRL getter reads only the first distribution point, and the OCSP
 * getter reads the first OCSP location; both return the first URI name. The VID getters reach KISA
 * identifyData through the subject alternative name. PEM output wraps the Base64 at 64 characters
 * with the platform line separator. Bad DER or PEM input raises IOException.
 */
package com.seltavel.javarose.standard.cert;

import com.seltavel.javarose.standard.asn1.kisa.SGIdentifyData;
import com.seltavel.javarose.util.encoders.SGPEMEncoder;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.util.encoders.Base64;

/**
 * Stand-in for the maker's javarose SGCertificate: an X.509 certificate and its fields, read with
 * BouncyCastle. A getter whose extension is absent returns null.
 */
public class SGCertificate {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private X509CertificateStructure certificate = null;
	private Extensions extensions = null;

	public SGCertificate(byte[] der) throws IOException {
		try {
			init(X509CertificateStructure.getInstance(ASN1Primitive.fromByteArray(der)));
		} catch (RuntimeException e) {
			throw new IOException("not a certificate: " + e.getMessage(), e);
		}
	}

	public SGCertificate(String pem) throws IOException {
		this(decodePem(pem));
	}

	public SGCertificate(X509CertificateStructure certificate) {
		init(certificate);
	}

	private static byte[] decodePem(String pem) throws IOException {
		try {
			return new SGPEMEncoder().decode(pem);
		} catch (RuntimeException e) {
			throw new IOException("not a PEM certificate: " + e.getMessage(), e);
		}
	}

	private void init(X509CertificateStructure certificate) {
		this.certificate = certificate;
		this.extensions = TBSCertificate.getInstance(certificate.getTBSCertificate()).getExtensions();
	}

	private ASN1Encodable getExtension(ASN1ObjectIdentifier oid) {
		return Extensions.getExtensionParsedValue(extensions, oid);
	}

	public X509CertificateStructure getCertificate() {
		return certificate;
	}

	public int getVersion() {
		return certificate.getVersion();
	}

	public BigInteger getSerial() {
		return certificate.getSerialNumber().getValue();
	}

	public String getSubject() {
		return toRFC2253(certificate.getSubject());
	}

	public String getIssuer() {
		return toRFC2253(certificate.getIssuer());
	}

	private static String toRFC2253(X500Name name) {
		try {
			return new X500Principal(name.getEncoded()).getName(X500Principal.RFC2253);
		} catch (IOException e) {
			return name.toString();
		}
	}

	public Date getStartDate() {
		return certificate.getStartDate().getDate();
	}

	public Date getEndDate() {
		return certificate.getEndDate().getDate();
	}

	public String getSignatureAlgorithm() {
		return new DefaultAlgorithmNameFinder().getAlgorithmName(certificate.getSignatureAlgorithm());
	}

	public AlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return certificate.getSignatureAlgorithm();
	}

	public byte[] getSignature() {
		return certificate.getSignature().getBytes();
	}

	public String getPublicKeyAlgorithm() {
		return new DefaultAlgorithmNameFinder().getAlgorithmName(certificate.getSubjectPublicKeyInfo().getAlgorithm());
	}

	/**
	 * @return the subjectPublicKey bytes (for RSA, the PKCS#1 RSAPublicKey DER)
	 */
	public byte[] getPublicKey() {
		return certificate.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	}

	public byte[] getAuthorityKeyIdentifier() {
		AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(getExtension(Extension.authorityKeyIdentifier));
		return aki == null ? null : aki.getKeyIdentifier();
	}

	public byte[] getSubjectKeyIdentifier() {
		SubjectKeyIdentifier ski = SubjectKeyIdentifier.getInstance(getExtension(Extension.subjectKeyIdentifier));
		return ski == null ? null : ski.getKeyIdentifier();
	}

	public byte[] getKeyUsage() {
		KeyUsage keyUsage = KeyUsage.getInstance(getExtension(Extension.keyUsage));
		return keyUsage == null ? null : keyUsage.getBytes();
	}

	public String getPolicyIdentifier() {
		CertificatePolicies policies = CertificatePolicies.getInstance(getExtension(Extension.certificatePolicies));
		return policies == null ? null : policies.getPolicyInformation()[0].getPolicyIdentifier().getId();
	}

	public GeneralNames getSubjectAlternativeName() {
		return GeneralNames.getInstance(getExtension(Extension.subjectAlternativeName));
	}

	public String getCRLDistPoint() {
		CRLDistPoint crlDistPoint = CRLDistPoint.getInstance(getExtension(Extension.cRLDistributionPoints));
		if (crlDistPoint == null) {
			return null;
		}
		GeneralNames names = GeneralNames.getInstance(crlDistPoint.getDistributionPoints()[0].getDistributionPoint().getName());
		return uri(names.getNames());
	}

	public String getOCSPUrl() {
		AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(getExtension(Extension.authorityInfoAccess));
		if (aia == null) {
			return null;
		}
		for (AccessDescription description : aia.getAccessDescriptions()) {
			if (description.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
				return uri(new GeneralName[] { description.getAccessLocation() });
			}
		}
		return null;
	}

	private static String uri(GeneralName[] names) {
		for (GeneralName name : names) {
			if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
				return ((ASN1String) name.getName()).getString();
			}
		}
		return null;
	}

	public String getCertificateToPEM() {
		String base64 = null;
		try {
			base64 = Base64.toBase64String(certificate.getEncoded("DER"));
		} catch (IOException e) {
			return null;
		}
		StringBuffer sb = new StringBuffer("-----BEGIN CERTIFICATE-----");
		for (int i = 0; i < base64.length(); i += 64) {
			sb.append(LINE_SEPARATOR).append(base64, i, Math.min(i + 64, base64.length()));
		}
		sb.append(LINE_SEPARATOR).append("-----END CERTIFICATE-----");
		return sb.toString();
	}

	/**
	 * @return the dotted OID of the VID's hash algorithm, from the KISA identifyData
	 */
	public String getVIDAlgorithm() {
		ASN1Sequence vid = getVIDSequence();
		return vid == null ? null : AlgorithmIdentifier.getInstance(vid.getObjectAt(0)).getAlgorithm().getId();
	}

	/**
	 * @return the virtualID bytes of the VID, from the KISA identifyData
	 */
	public byte[] getVID() {
		ASN1Sequence vid = getVIDSequence();
		return vid == null ? null : ASN1OctetString.getInstance(vid.getObjectAt(1)).getOctets();
	}

	private ASN1Sequence getVIDSequence() {
		SGIdentifyData identifyData = SGIdentifyData.fromNames(getSubjectAlternativeName());
		return identifyData == null ? null : identifyData.getVID();
	}
}
