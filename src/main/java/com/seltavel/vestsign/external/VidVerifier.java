/*
 * Verifies a virtual ID (VID) message against the VID value held in a certificate. The public
 * four-argument verifyVirtualID decodes the Base64 or hex text. deEnvelopeVID then splits off an
 * RSA-encrypted session key and decrypts the rest with it, using the server key pair from
 * VSConfig. getHashedContent optionally writes the ssn into the decrypted HashContent and hashes
 * it, and the private verifyVirtualID hashes once more and compares the result with the
 * certificate's VID. Each step records failures in the instance's last-error code and message
 * instead of throwing, so callers read getLastErrorCode and getLastErrorMsg after a false result;
 * the writeServerCert methods expose the configured server certificate.
 */
package com.seltavel.vestsign.external;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.crypto.asymmetric.SGAsymmetricCipher;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.kisa.SGHashContent;
import com.seltavel.javarose.standard.asn1.nist.NISTObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.pkcs.RSAPrivateKeyStructure;
import com.seltavel.javarose.standard.asn1.pkcs.RSAPublicKey;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.vestsign.base.code.CommonConst;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;
import com.seltavel.vestsign.util.VSUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.StringTokenizer;

/**
 * Holds the outcome of the latest verification in instance fields that are reset at the start of
 * each four-argument verifyVirtualID call, so a result must be read before the same instance
 * verifies again.
 */
public class VidVerifier {

	private int		nLastErrorCode			= 0;
	private String	sLastErrorMsg			= "";
	/*
	 * Dump Variables
	 */
	String dumpVID = null;
	/**
	 * The dump fields stay at their defaults unless VSConfig enables parameter dumping, and
	 * printVerifyInfo reads them only under the same flag.
	 */
	CertificateInfo dumpCert = null;
	int dumpEncodingRule = -1;

	static {
		// Sets the library operation mode once at class load; each crypto method sets the same
		// mode again before its work.
		SGCrypto.setOperationMode(1120);
	}
	
	/**
	 * VID 를 검증하기 위한 Main 함수이다. <br>
	 * 3개의 인자값을 입력받아서 VID 를 검증한다. vid 는 BASE64 인코딩된 형태로 처리한다.
	 * 
	 * @param vid
	 *            VID 값 (BASE64 인코딩된 문자열)
	 * @param ssn
	 *            주민번호
	 * @param cert
	 *            VID 생성에 사용된 인증서
	 * @return VID 검증 성공 여부
	 */
	public boolean verifyVirtualID(String vid, String ssn, CertificateInfo cert) {
		// Delegates with the Base64 rule, so this overload behaves exactly like passing
		// ENCODE_BASE64.
		return this.verifyVirtualID(vid, ssn, cert, CommonConst.ENCODE_BASE64);
	}

	/**
	 * VID 를 검증하기 위한 Main 함수이다. <br>
	 * 4개의 인자값을 입력받아서 VID 를 검증한다.
	 * 
	 * @param vid
	 *            VID 값 (encodingRule 에 따라 인코딩된 문자열)
	 * @param ssn
	 *            주민번호
	 * @param cert
	 *            VID 생성에 사용된 인증서
	 * @param encodingRule
	 *            vid가 시스템 내부에서 사용될 때의 형태를 나타낸다.
	 *            <ul>
	 *            <li><b>0</b> : BASE64 인코딩된 형태
	 *            <li><b>1</b> : HEX 인코딩된 형태
	 *            </ul>
	 *            그 밖의 값은 BASE64 로 처리한다.
	 * @return VID 검증 성공 여부
	 */
	public boolean verifyVirtualID(String vid, String ssn, CertificateInfo cert, int encodingRule) {
		byte[] vidmsg = null;
		byte[] vidmsgDigest = null;
		// Clears any error left by an earlier call, because the null check after getHashedContent
		// relies on the code being 0 unless this call failed.
		this.setLastErrorCode(0);
		this.setLastErrorMsg("");
		
		/* 
		 * VERIFY & DUMP VID
		 */
		this.initParamDump(vid, cert, encodingRule);									// Dump Variables Initialize
		SGCertificate certificate = cert.getCertificate();
		
		// hashing할 vid 디코딩
		switch (encodingRule) {
			case CommonConst.ENCODE_BASE64:
				vidmsg = SGBase64.decode(vid);
				break;
			case CommonConst.ENCODE_HEX:
				vidmsg = SGHex.decode(vid);
				break;
			// Any unknown rule, for example 7, is decoded as Base64 just like rule 0.
			default:
				vidmsg = SGBase64.decode(vid);
				break;
		}

		// On null, deEnvelopeVID has already recorded and logged the error, and the audit log
		// written by the private verifyVirtualID is skipped on this path.
		vidmsg = this.deEnvelopeVID(vidmsg);
		if (vidmsg == null) {
			return false;
		}

		// With an ssn, the decrypted bytes are parsed as a HashContent, so the value compared is
		// hashed twice: once over the DER HashContent with the ssn set, then again in the final
		// step. Without an ssn, the decrypted bytes themselves are hashed once.
		if (ssn != null) {
			vidmsgDigest = this.getHashedContent(vidmsg, ssn, certificate);
			// null without an error is an algorithm that verifyVirtualID reports
			if (vidmsgDigest == null && this.getLastErrorCode() != 0) {
				return false;
			}
		} else {
			vidmsgDigest = vidmsg;
		}

		// This is the only step that writes the audit log, so the audit covers calls that got past
		// decryption and hashing.
		return this.verifyVirtualID(vidmsgDigest, certificate);
	}
	
	/**
	 * de-envelop 된 데이터를 HashContent 로 읽어 주민번호를 설정한 뒤,
	 * 인증서의 VID 알고리즘(SHA-256)으로 Hash 처리한다.
	 * 
	 * @param deEnvelopedData
	 *            de-envelop 된 VID 메시지
	 * @param ssn
	 *            주민번호
	 * @param cert
	 *            VID 생성에 사용된 인증서
	 * @return Hash 처리된 HashContent, 실패하거나 지원하지 않는 알고리즘이면 null
	 */
	private byte[] getHashedContent(byte[] deEnvelopedData, String ssn, SGCertificate cert) {

		// Resets to the mode set in the static block before using the ASN.1 and digest classes.
		SGCrypto.setOperationMode(1120);

		byte[] hashedContent = null;
		ASN1Sequence seq = null;
		try {
			// A parsing failure returns null with an error code set, which the caller treats as a
			// hard failure.
			seq = SGASN1Encoder.encodeSequence(deEnvelopedData);
		} catch (IOException e) {
			this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_DECODE_RANDOM_ERROR, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			this.printVerifyInfo();
			return hashedContent;
		}

		SGHashContent hashContent = SGHashContent.getInstance(seq);
		// Writes the ssn into the parsed structure, so the DER bytes hashed below depend on it. A
		// wrong ssn produces a different digest and ends as a mismatch, not as an error here.
		hashContent.setIdn(ssn);

		String id = cert.getVIDAlgorithm();
		// For any other algorithm identifier nothing is hashed and no error is set. The null then
		// reaches the private verifyVirtualID, which reports the unsupported algorithm.
		if (id.equals(NISTObjectIdentifiers.id_sha256.getId())) {
			try {
				SGDigest digest = new SGDigest(2260);
				hashedContent = digest.hash(hashContent.getEncoded("DER"));
			} catch (IOException e) {
				this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_HASH_CONTENTS_ENCODE_ERROR, e.getMessage());
				VSLog.fatal(e);
				VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
				this.printVerifyInfo();
			} catch (SGException e) {
				this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_HASH_ERROR, e.getMessage());
				VSLog.fatal(e);
				VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
				this.printVerifyInfo();
			}
		}
		return hashedContent;
	}
	
	/**
	 * ASN.1 데이터 구조인 HashContent를 Hash처리하여, VID 검증
	 * 
	 * @param hashedContent
	 *            Hash 처리된 HashContent
	 * @param cert
	 *            VID 생성에 사용된 인증서
	 * @return VID 일치 여부
	 */
	private boolean verifyVirtualID(byte[] hashedContent, SGCertificate cert) {
		SGCrypto.setOperationMode(1120);
		boolean retValue = false;
		
		String id = cert.getVIDAlgorithm();
		System.out.println(NISTObjectIdentifiers.id_sha256.getId());
		// Compares the certificate's VID algorithm identifier string with the SHA-256 OID string;
		// any other value takes the unsupported-algorithm branch.
		if (id.equals(NISTObjectIdentifiers.id_sha256.getId())) {
			try {
				SGDigest digest = new SGDigest(2260);
				byte[] out = digest.hash(hashedContent);
				// MessageDigest.isEqual returns false on any length or byte difference. A mismatch
				// is recorded as an error and dumped, but not logged as fatal.
				retValue = MessageDigest.isEqual(out, cert.getVID());
				if (!retValue) {
					this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_MISMATCH_ERROR);
					this.printVerifyInfo();
				}
			} catch (SGException e) {
				this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_HASH_ERROR, e.getMessage());
				VSLog.fatal(e);
				VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
				retValue = false;
				this.printVerifyInfo();
			}
		} else {
			this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_NOT_SUPPORTED_ALGORITHM);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			retValue = false;
			this.printVerifyInfo();
		}

		// Audits every call that reaches this point; on success the code is still 0 and the
		// message is empty from the reset at the start of the call.
		VSLog.auditVidVerifyLog(this.getLastErrorCode(), this.getLastErrorMsg(), cert);
		return retValue;
	}

	public String writeServerCertScript(String var) {
		StringBuffer sb = new StringBuffer();

		// StringTokenizer treats each character of the line separator as a delimiter and drops
		// empty tokens, so blank lines in the PEM text do not appear in the script.
		StringTokenizer tok = new StringTokenizer(VSConfig.getInstance().getServerCert().getCertificateToPEM(), System.getProperty("line.separator"));

		// Builds a script of the form:
		// var sc = '\n';
		// sc += '-----BEGIN CERTIFICATE-----\n';
		// sc += '...\n';
		// sc += '-----END CERTIFICATE-----\n';

		sb.append("var " + var + " = '\\n';");
		sb.append("\n");
		while (tok.hasMoreElements()) {
			// Each PEM line becomes one append statement ending in an escaped newline. For var
			// "sc" and a PEM with a BEGIN line, one Base64 line and an END line, the result has
			// four statements, the first setting sc to a newline.
			sb.append(var + " += '" + tok.nextToken() + "\\n';");
			sb.append("\n");
		}
		return sb.toString();
	}

	public String writeServerCertPem() {
		return VSConfig.getInstance().getServerCert().getCertificateToPEM();
	}

	public String writeServerCertBase64() {
		byte[] ret = null;
		try {
			// Takes the DER bytes of the configured server certificate; an encoding failure is
			// logged and yields null instead of a string.
			ret = VSConfig.getInstance().getServerCert().getCertificate().getEncoded("DER");
		} catch (IOException e) {
			VSLog.fatal(e);
			return null;
		}
		return new String(SGBase64.encode(ret));
	}

	/**
	 * Code 0 means no error was recorded during the latest verification.
	 */
	public int getLastErrorCode() {
		return nLastErrorCode;
	}

	private void setLastErrorCode(int nLastErrorCode) {
		this.nLastErrorCode = nLastErrorCode;
	}

	public String getLastErrorMsg() {
		return sLastErrorMsg;
	}

	private void setLastErrorMsg(String sLastErrorMsg) {
		this.sLastErrorMsg = sLastErrorMsg;
	}

	private void setLastError(VSException.ErrorContents errorContents) {
		this.setLastErrorCode(errorContents.getCode());
		this.setLastErrorMsg(errorContents.getMessage());
	}

	/**
	 * Appends the detail after a comma and a space; a null detail appears as the word null.
	 */
	private void setLastError(VSException.ErrorContents errorContents, String errMsg) {
		this.setLastErrorCode(errorContents.getCode());
		this.setLastErrorMsg(errorContents.getMessage() + ", " + errMsg);
	}

	private byte[] deEnvelopeVID(byte[] vid) {
		SGCrypto.setOperationMode(1120);

		byte[] retValue = null;
		ASN1Sequence publicKeySeq = null;
		// The server certificate's public key is used only to learn the modulus size that splits
		// the message.
		SGCertificate svrCert = VSConfig.getInstance().getServerCert();
		byte[] publicKeyByte = svrCert.getPublicKey();
		// init variables
		SGRSACipherParameter cipherParam = null;
		SGAsymmetricCipher aCipher = null;
		SGRSAPrivateKeyParameter privateKey = null;
		int encType = 2652;
		byte[] encrypted = null;
		byte[] encryptedKey = null;
		try {
			publicKeySeq = SGASN1Encoder.encodeSequence(publicKeyByte);
		} catch (IOException e) {
			this.setLastError(VSException.ErrorContents.VV_CERTIFICATE_LOADING_ERROR, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			this.printVerifyInfo();
			return retValue;
		} catch (Exception e) {
			this.setLastError(VSException.ErrorContents.VV_CERTIFICATE_LOADING_ERROR, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			this.printVerifyInfo();
			return retValue;
		}

		byte[] decryptedKey = null;

		try {
			// the message starts with the RSA-encrypted session key, one modulus length long
			RSAPublicKey pubKey = RSAPublicKey.getInstance(publicKeySeq);
			// The key length in bytes comes from the modulus bit length. A 2048-bit modulus gives
			// 256, so a 300-byte message yields a 256-byte encrypted key and 44 bytes of
			// ciphertext.
			int keyLength = (pubKey.getModulus().bitLength() / 8);
			encryptedKey = new byte[keyLength];
			// A message shorter than keyLength gives a negative size here, and that exception is
			// handled by the generic catch below.
			encrypted = new byte[vid.length - keyLength];
			System.arraycopy(vid, 0, encryptedKey, 0, keyLength);
			System.arraycopy(vid, keyLength, encrypted, 0, vid.length - keyLength);

			// 1. decrypt session key using my private key
			cipherParam = new SGRSACipherParameter();
			// The server private key is read from VSConfig as DER bytes of an
			// RSAPrivateKeyStructure. Its modulus, exponents, primes and coefficient are then
			// copied into the library's private-key parameter.
			byte[] si = VSConfig.getInstance().getServerKey();
			ASN1Sequence seq = SGASN1Encoder.encodeSequence(si);
			RSAPrivateKeyStructure privateKeyStr = RSAPrivateKeyStructure.getInstance(seq);
			privateKey = new SGRSAPrivateKeyParameter(privateKeyStr.getModulus(), privateKeyStr.getPrivateExponent(), privateKeyStr.getPublicExponent(), privateKeyStr.getPrime1(), privateKeyStr.getPrime2(),
					privateKeyStr.getExponent1(), privateKeyStr.getExponent2(), privateKeyStr.getCoefficient());
		} catch (IOException e) {
			this.setLastError(VSException.ErrorContents.VV_PRIVATEKEY_LOADING_ERROR, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			this.printVerifyInfo();
			return retValue;
		} catch (Exception e) {
			this.setLastError(VSException.ErrorContents.VV_PRIVATEKEY_LOADING_ERROR, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			this.printVerifyInfo();
			return retValue;
		}

		try {
			cipherParam.setEncType(encType);
			aCipher = new SGAsymmetricCipher(cipherParam);

			// The decrypted session key is the key for the symmetric step below, and a failure
			// here stops before any ciphertext is touched.
			decryptedKey = aCipher.decrypt(privateKey, encryptedKey);
		} catch (SGException e) {
			this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_DECRYPT_SESSION_KEY, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			this.printVerifyInfo();
			return retValue;
		}

		SGCipher cipherCore = null;
		try {
			// These constructor values must match the settings used when the message was
			// enveloped.
			cipherCore = new SGCipher(2111,
										  2122,
										  2132,
										  0);

			// decrypt using deenveloped session key
			retValue = cipherCore.decrypt(encrypted, decryptedKey, new byte[16]);
		} catch (SGException e) {
			this.setLastError(VSException.ErrorContents.VV_VID_MESSGAE_DEENVELOPE_ERROR, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + this.getLastErrorCode() + ", E-MSG:" + this.getLastErrorMsg());
			this.printVerifyInfo();
		}
		return retValue;
	}

	/**
	 * 
	 * Dump Variable Initializing
	 * 
	 * @param vid
	 * @param cert
	 * @param encodingRule
	 */
	private void initParamDump(String vid, CertificateInfo cert, int encodingRule) {
		// Stores the raw inputs only when dumping is enabled, so printVerifyInfo can later log
		// them alongside a failure.
		if (VSConfig.getInstance().isParamDump()) {
			this.dumpVID = vid;
			this.dumpCert = cert;
			this.dumpEncodingRule = encodingRule;

		}
	}

	/**
	 * 
	 * Verify Paramter Dump
	 * 
	 */
	private void printVerifyInfo() {
		// Called from the failure branches, but logs nothing unless parameter dumping is enabled.
		if (VSConfig.getInstance().isParamDump()) {
			VSLog.error(" **************************** parameter info **************************** ");
			VSLog.error("vid [" + this.dumpVID + "]");
			VSLog.error("cert [" + this.dumpCert.getCertificateToPEM() + "]");
			VSLog.error("encodingRule [" + this.dumpEncodingRule + "]");
			VSLog.error(" ************************************************************************ ");
		}
	}

	/**
	 * Runs one verification with the hex rule against a certificate read from a file, and prints
	 * the error code and message if it fails.
	 */
	public static void main(String args[]) {
		String vidMsg = "6f61a535f17fb119a34085268eba736fb2b52fb011736ded8713bd8c054e075d3d6a053ebd9b681d3a4002455ab6f7eaa9a0ab7a41d889c4c66e625c06e9a6b0c10cdcfbe5c18eff619205202b1ec429f8d40e136eb68114494f3fba0af89213bb318d2d92991edab64ff327c1c5dd9e3802c8d8532559363f92701faf4554155eaf4b9a414c9bac8a96647744caee2761f0f1c2d8b5c9f28d31f386e0a636786a146b12e9d9c1e4dc218f387bb7ef6c81832f23c425cfb03e7315157df70e0f150eb4eb1213f4b7df0f35b44b8f5ddfe43e54faf5c3e7d0042ba98b8f0af24b3165c39debcffdcc5fe53faa7f43f8391740763d885bdb9ed6f50f6a608465c4ad9d6c1ed0bf3ceeff57ba240ab498f6eeff83c1bf036e90f1370d1b2e3ea856";
		
		VidVerifier vid = new VidVerifier();
		CertificateInfo cert = null;
		try {
			cert = new CertificateInfo(VSUtil.readFile("D:/work/VestSign Client/res/signCert.der"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isSuccess = vid.verifyVirtualID(vidMsg, "9001011234567", cert, CommonConst.ENCODE_HEX);
		
        if ( isSuccess ) {
            System.out.println("VID 검증 성공");
        } else {
            System.out.println(vid.getLastErrorCode() + ", " + vid.getLastErrorMsg());
        }
	}
}
