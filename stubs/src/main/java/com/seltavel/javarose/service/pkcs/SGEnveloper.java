package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.bc.BcRSAKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the maker's javarose SGEnveloper: CMS EnvelopedData with RSA key transport and
 * SEED-CBC content encryption, done by BouncyCastle.
 */
public class SGEnveloper {

	/**
	 * @return the DER of the EnvelopedData (not wrapped in a ContentInfo)
	 */
	public byte[] envelope(byte[] message, byte[] certificate) throws SGException {
		try {
			CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
			generator.addRecipientInfoGenerator(new BcRSAKeyTransRecipientInfoGenerator(new X509CertificateHolder(certificate)));
			CMSEnvelopedData envelopedData = generator.generate(new CMSProcessableByteArray(message),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.SEED_CBC).setProvider(SGAsymmetricKeyManager.PROVIDER).build());
			return envelopedData.toASN1Structure().getContent().toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (Exception e) {
			throw new SGException("pkcs.envelope failed: " + e.getMessage());
		}
	}

	public byte[] deEnvelope(byte[] envelopedData, byte[] encryptedKey, byte[] password) throws SGException {
		try {
			JceKeyTransEnvelopedRecipient recipient = new JceKeyTransEnvelopedRecipient(
					BouncyCastleProvider.getPrivateKey(SGAsymmetricKeyManager.decryptPrivateKey(encryptedKey, password)));
			CMSEnvelopedData cms = new CMSEnvelopedData(new ContentInfo(CMSObjectIdentifiers.envelopedData, EnvelopedData.getInstance(envelopedData)));
			RecipientInformation info = cms.getRecipientInfos().getRecipients().iterator().next();
			return info.getContent(recipient.setProvider(SGAsymmetricKeyManager.PROVIDER));
		} catch (SGException e) {
			throw e;
		} catch (Exception e) {
			throw new SGException("pkcs.deEnvelope failed: " + e.getMessage());
		}
	}
}
