/*
 * Signs bytes into a DER ContentInfo holding CMS SignedData through BouncyCastle, using SHA-256
 * with RSA and the key that SGAsymmetricKeyManager.decryptPrivateKey returns for the encrypted key
 * and password. Verification takes bare SignedData, wraps it in a ContentInfo, and checks each
 * SignerInfo against the key of its matched certificate. A digest mismatch returns false, and
 * other failures become SGException.
 */
package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.bc.BcRSASignerInfoVerifierBuilder;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;

/**
 * Stand-in for the maker's javarose SGPKCSSigner: PKCS#7 / CMS SignedData with RSA, made and
 * checked by BouncyCastle.
 */
public class SGPKCSSigner {

	public enum OutputType {
		SignedDataWithContentInfo
	}

	public SGPKCSSigner() {
	}

	public SGPKCSSigner(OutputType outputType) {
	}

	/**
	 * @return DER ContentInfo{signedData} with the content, the signer's certificate and one
	 *         SHA-256 with RSA SignerInfo
	 */
	public byte[] sign(byte[] plain, byte[] certificate, byte[] encryptedKey, byte[] password) throws SGException {
		try {
			DefaultSignatureAlgorithmIdentifierFinder sigFinder = new DefaultSignatureAlgorithmIdentifierFinder();
			X509CertificateHolder cert = new X509CertificateHolder(certificate);
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider()).build(
					new BcRSAContentSignerBuilder(sigFinder.find("SHA256withRSA"),
							new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256"))
							.build(PrivateKeyFactory.createKey(SGAsymmetricKeyManager.decryptPrivateKey(encryptedKey, password))),
					cert));
			generator.addCertificate(cert);
			return generator.generate(new CMSProcessableByteArray(plain), true).getEncoded(ASN1Encoding.DER);
		} catch (SGException e) {
			throw e;
		} catch (Exception e) {
			throw new SGException("pkcs.sign failed: " + e.getMessage());
		}
	}

	/**
	 * @param signedData DER of a SignedData (not wrapped in a ContentInfo)
	 * @return whether every SignerInfo verifies over the attached content with its certificate
	 */
	public boolean verifySignedData(byte[] signedData) throws SGException {
		try {
			CMSSignedData cms = new CMSSignedData(new ContentInfo(CMSObjectIdentifiers.signedData, SignedData.getInstance(signedData)));
			for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
				X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
				// verified with the key alone: the certificate's dates are the status check's business
				if (!signer.verify(new BcRSASignerInfoVerifierBuilder(new DefaultCMSSignatureAlgorithmNameGenerator(),
						new DefaultSignatureAlgorithmIdentifierFinder(), new DefaultDigestAlgorithmIdentifierFinder(),
						new BcDigestCalculatorProvider()).build(PublicKeyFactory.createKey(cert.getSubjectPublicKeyInfo())))) {
					return false;
				}
			}
			return true;
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		} catch (Exception e) {
			throw new SGException("pkcs.verify failed: " + e.getMessage());
		}
	}
}
