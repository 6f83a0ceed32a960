package com.seltavel.vestsign.external;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.base.log.SGLog;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.crypto.asymmetric.SGSigner;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSASignerParameter;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.pkcs.RSAPublicKey;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.standard.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;

/**
 * 
 * 최초 생성자 호출을 통해 전자서명 정보를 설정한 후 (PKCS#1 DER Encoded Signed Data, Plain Message, Plain SignerPubKey) 
 * verify() 메소드를 호출하여 데이터를 검증한다.
 * 
 * <pre>
 * 사용법:
 * 		// 전자서명 정보 (PKCS#1 DER Encoded Signed Data, Plain Message, Plain SignerPubKey)를 설정하여
 * 		// 인스턴스를 생성한다.
 * 		P1SignVerifier verifier = new P1SignVerifier(message, signedData, publicKey);
 * 
 * 		// 전자서명 검증을 실시한다. (결과값이 true이면 검증 성공, false이면 검증 실패하였음을 의미한다)
 * 		boolean result = verifier.verify();
 * </pre>
 *
 */
public class P1SignVerifier {
	
	/**
	 * 검증 대상 평문.
	 */
	private byte[] plain=null;
	
	/**
	 * 평문에 대한 PKCS#1 DER 인코딩 서명 데이터
	 */
	private byte[] signature=null;
	
	/**
	 * DER 인코딩된 SubjectPublicKeyInfo 형식의 SignerPubKey
	 */
	private byte[] pubKey=null;
	
	/**
	 * Each array is copied, so later changes by the caller do not alter what verify() checks. A
	 * null argument throws NullPointerException here when its length is read.
	 */
	public P1SignVerifier(byte[] message, byte[] signature, byte[] pubKey) {
		this.plain = new byte[message.length];
		this.signature = new byte[signature.length];
		this.pubKey = new byte[pubKey.length];
		System.arraycopy(message, 0, this.plain, 0, message.length);
		System.arraycopy(signature, 0, this.signature, 0, signature.length);
		System.arraycopy(pubKey, 0, this.pubKey, 0, pubKey.length);
	}
	
	/**
	 * 전자서명 검증을 실시한다.
	 * 
	 * @return true : 검증 성공, false : 검증 실패
	 * 
	 * @throws SGException
	 */
	public boolean verify() throws SGException {
		
		//---------------------------------------
		// 검증에 필요한 SGSigner 설정
		//---------------------------------------
		SGCrypto.setOperationMode(1120);
		SGDigest digest=null;
		SGSigner signer=null;
		SGRSASignerParameter signerParam = new SGRSASignerParameter();
		SGCrypto.getOperationMode();
		// The digest and sign type are fixed here and must match the ones used when the signature
		// was made.
		digest = new SGDigest(2260);
		signerParam.setSignType(2752);
		signerParam.setDigest(digest);
		signer = new SGSigner(signerParam);
		
		//---------------------------------------
		// DER 인코딩 SignerPubKey를
		// SGRSAPublicKeyParameter로 변환
		//---------------------------------------
		ASN1Sequence publicKeySeq = null;
		// Key bytes that do not parse as an ASN.1 sequence are logged and rethrown as SGException
		// with code standard.E-504, so callers only ever see SGException.
		try {
			publicKeySeq = SGASN1Encoder.encodeSequence(pubKey);
		} catch (IOException ioe) {		
			ioe.printStackTrace();
			SGLog.getInstance().error("standard.E-504", true);		
			throw new SGException("standard.E-504");
		}
		SubjectPublicKeyInfo pubKeyInfo = SubjectPublicKeyInfo.getInstance(publicKeySeq);
		// The bit string inside SubjectPublicKeyInfo is itself a DER RSAPublicKey. Only its
		// modulus and public exponent reach the signer.
		RSAPublicKey publicKeyStr = RSAPublicKey.getInstance(pubKeyInfo.getPublicKeyData().getBytes());
		SGRSAPublicKeyParameter rsaPublicKey = new SGRSAPublicKeyParameter(publicKeyStr.getModulus(), publicKeyStr.getPublicExponent());
		
		//---------------------------------------
		// SGSigner를 통해 서명검증 수행
		//---------------------------------------
		return signer.verify(rsaPublicKey, plain, signature);
	}
}
