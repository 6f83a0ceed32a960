package com.seltavel.javarose.service.pkcs;

import com.seltavel.javarose.SGException;

import java.security.Provider;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

/**
 * Stand-in for the maker's javarose SGAsymmetricKeyManager: opens a password-encrypted PKCS#8 key
 * file (DER EncryptedPrivateKeyInfo) with BouncyCastle.
 */
public class SGAsymmetricKeyManager {

	/** BouncyCastle's JCA provider, for the stand-ins that need JCA. */
	static final Provider PROVIDER = new BouncyCastleProvider();

	/**
	 * @return the PKCS#1 RSAPrivateKey DER of the key
	 */
	public static byte[] toBytesPrivateKey(byte[] encryptedKey, byte[] password) throws SGException {
		try {
			return decryptPrivateKey(encryptedKey, password).parsePrivateKey().toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (SGException e) {
			throw e;
		} catch (Exception e) {
			throw new SGException("pkcs.private key encoding failed: " + e.getMessage());
		}
	}

	static PrivateKeyInfo decryptPrivateKey(byte[] encryptedKey, byte[] password) throws SGException {
		try {
			PKCS8EncryptedPrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(encryptedKey);
			return info.decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(PROVIDER)
					.build(new String(password).toCharArray()));
		} catch (Exception e) {
			throw new SGException("pkcs.private key decryption failed: " + e.getMessage());
		}
	}
}
