/*
 * Verifies a PKCS#7 SignedData and then, depending on the status option, checks whether the signer
 * certificate is still valid. Each constructor produces DER ContentInfo bytes in
 * contentInfoOfSignedData, either by decoding Base64 or hex text or by assembling a SignedData
 * from a message, a PEM certificate and a raw signature. Failures are recorded in the last-error
 * code and message rather than thrown. verify() re-parses those bytes, checks the signature, finds
 * the signer certificate by issuer and serial, and then runs a CRL/OCSP request, a validity-window
 * check plus an RA query, or no status check. Because verify() returns at once when an error code
 * is already set, a constructor failure stops it; the message, signature and certificate accessors
 * re-parse the same bytes on every call.
 */
package com.seltavel.vestsign.external;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.service.pkcs.SGPKCSSigner;
import com.seltavel.javarose.standard.asn1.ASN1Encodable;
import com.seltavel.javarose.standard.asn1.ASN1EncodableVector;
import com.seltavel.javarose.standard.asn1.ASN1Integer;
import com.seltavel.javarose.standard.asn1.ASN1ObjectIdentifier;
import com.seltavel.javarose.standard.asn1.ASN1OctetString;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.ASN1Set;
import com.seltavel.javarose.standard.asn1.DERNull;
import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.DERSet;
import com.seltavel.javarose.standard.asn1.nist.NISTObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.oiw.OIWObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.pkcs.IssuerAndSerialNumber;
import com.seltavel.javarose.standard.asn1.pkcs.PKCSObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.pkcs.SignedData;
import com.seltavel.javarose.standard.asn1.pkcs.SignerInfo;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.standard.asn1.x500.X500Name;
import com.seltavel.javarose.standard.asn1.x509.AlgorithmIdentifier;
import com.seltavel.javarose.standard.asn1.x509.X509CertificateStructure;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.ra.client.exception.RaException;
import com.seltavel.ra.client.message.RADataObject;
import com.seltavel.ra.client.message.builder.CheckCertValidationBuilder;
import com.seltavel.ra.client.message.parser.CheckCertValidationParser;
import com.seltavel.ra.client.net.RaClient;
import com.seltavel.vestsign.base.asn1.ASN1Message;
import com.seltavel.vestsign.base.asn1.KISAObjectIdentifiers;
import com.seltavel.vestsign.base.asn1.ResMessage;
import com.seltavel.vestsign.base.bean.CertResult;
import com.seltavel.vestsign.base.code.CommonConst;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.external.net.MessageSender;
import com.seltavel.vestsign.log.VSLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

public class SignVerifier {
	static {
		// Runs once at class load; verify() sets the same mode again before each verification.
		SGCrypto.setOperationMode(1120);
	}
	/**
	 * Performs the cryptographic check on the DER-encoded SignedData inside verify().
	 */
	private SGPKCSSigner signer = new SGPKCSSigner();
	/**
	 * Selects the status path verify() takes; the no-argument constructor leaves it 0 until
	 * setStatusCheck is called.
	 */
	private int statusCheck = 0;
	/**
	 * DER ContentInfo wrapping a SignedData, and the single input every parse method reads; it
	 * stays null after the no-argument constructor or a failed decode.
	 */
	private byte[] contentInfoOfSignedData = null;
	/**
	 * Set only by verify(), from the first signer's algorithm, so isKCDSA() reports false before
	 * verify() reaches that step.
	 */
	private boolean kcdsa = false;
	/**
	 * Zero means no error so far; verify() refuses to run when this is non-zero, and nothing here
	 * resets it.
	 */
	private int nLastErrorCode = 0;
	private String sLastErrorMsg = "";
	
	/**
	 * 0 for the encoded-data constructor and 1 for the PEM constructor; printVerifyInfo uses it to
	 * pick which dump fields to log. It is written only when parameter dumping is enabled.
	 */
	private int signType = 0;
	private String dumpMessage = null;
	private String dumpPem = null;
	private String dumpSignature = null;
	private String dumpSignedData = null;
	/**
	 * The dump fields keep their initial values unless the parameter dump is on; the PEM path
	 * never sets dumpEncodingRule, so it is logged as -1.
	 */
	private int dumpStatusCheck = -1;
	private int dumpEncodingRule = -1;
	private String operatorId = null;
	
	/**
	 * Holds the last Result read from the RA response, exposed by getLastRaResult.
	 */
	private CheckCertValidationParser.Result raResult = null;	/** RA의 인증서 검증 응답결과 값 */
	/**
	 * Empty means RaClient keeps whatever configuration file it already uses.
	 */
	private String raConfigFilePath = ""; 						/** RA의 설정 파일 파일명 */
	
	/**
	 * default constructure
	 */
	public SignVerifier() {
		
	}
	
	/**
	 * constructor with parameter
	 * @param bSignedData	signed data
	 * @param statusCheck {@link CommonConst#CERT_STATUS_CRL}, {@link CommonConst#CERT_STATUS_OCSP}, {@link CommonConst#CERT_STATUS_RA} : default CommonConst#CERT_STATUS_CRL
	 */
	public SignVerifier(byte[] bSignedData, int statusCheck) {
		this(bSignedData, statusCheck, CommonConst.ENCODE_BASE64);
	}
	
	/**
	 * constructor with parameter
	 * @param sSignedData signed data
	 * @param statusCheck {@link CommonConst#CERT_STATUS_CRL}, {@link CommonConst#CERT_STATUS_OCSP}, {@link CommonConst#CERT_STATUS_RA} : default CommonConst#CERT_STATUS_CRL
	 */
	public SignVerifier(String sSignedData, int statusCheck) {
		// getBytes uses the platform default charset; Base64 text is ASCII, so any
		// ASCII-compatible default yields the same bytes.
		this(sSignedData.getBytes(), statusCheck, CommonConst.ENCODE_BASE64);
	}
	/**
	 * constructor with parameter
	 * @param sSignedData signed data
	 * @param statusCheck {@link CommonConst#CERT_STATUS_CRL}, {@link CommonConst#CERT_STATUS_OCSP}, {@link CommonConst#CERT_STATUS_RA} : default CommonConst#CERT_STATUS_CRL
	 * @param encodingRule {@link CommonConst#ENCODE_BASE64}, {@link CommonConst#ENCODE_HEX} : default CommonConst#ENCODE_BASE64
	 */
	public SignVerifier(String sSignedData, int statusCheck, int encodingRule) {
		this(sSignedData.getBytes(), statusCheck, encodingRule);
	}
	

	/**
	 * constructor with parameter
	 * @param bSignedData	signed data
	 */
	public SignVerifier(byte[] bSignedData) {
		this(bSignedData, CommonConst.CERT_STATUS_CRL, CommonConst.ENCODE_BASE64);
	}

	/**
	 * constructor with parameter
	 * @param sSignedData signed data
	 */
	public SignVerifier(String sSignedData) {
		this(sSignedData.getBytes(), CommonConst.CERT_STATUS_CRL, CommonConst.ENCODE_BASE64);
	}
	/**
	 * constructor with parameter
	 * @param bSignedData	signed data
	 * @param statusCheck {@link CommonConst#CERT_STATUS_CRL}, {@link CommonConst#CERT_STATUS_OCSP}, {@link CommonConst#CERT_STATUS_RA} : default CommonConst#CERT_STATUS_CRL
	 * @param encodingRule {@link CommonConst#ENCODE_BASE64}, {@link CommonConst#ENCODE_HEX} : default CommonConst#ENCODE_BASE64
	 */
	public SignVerifier(byte[] bSignedData, int statusCheck, int encodingRule) {		
	
		// The input is captured before decoding so that a decode failure below can still log it.
		initParamDump(new String(bSignedData), statusCheck, encodingRule);
		
		try {
			// Only ENCODE_HEX selects hex; ENCODE_BASE64 and any unrecognised value decode as
			// Base64.
			switch(encodingRule) {
			case CommonConst.ENCODE_HEX	:
				contentInfoOfSignedData = SGHex.decode(bSignedData);
				break;
			case CommonConst.ENCODE_BASE64	:
				// falls through
			default						:
				contentInfoOfSignedData = SGBase64.decode(bSignedData);
				break;
			}
			
			// Assigned only after a successful decode; on failure it stays 0, but the recorded
			// error already makes verify() return early.
			this.statusCheck = statusCheck;
		} catch(Exception e) {
			// The detail message from the decoder is appended after the standard message by the
			// three-argument setLastError.
			setLastError( VSException.ErrorContents.SV_CERT_HEX_OR_BASE64_DECODE_FAIL, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
		}
	}
	
	
	/**
	 * constructor with parameter(PEM certificate & signature)
	 * @param message signed message
	 * @param certPem signer certificate pem
	 * @param signature signed signature, byte[] type(original)
	 * @param statusCheck {@link CommonConst#CERT_STATUS_CRL}, {@link CommonConst#CERT_STATUS_OCSP}, {@link CommonConst#CERT_STATUS_RA} : default CommonConst#CERT_STATUS_CRL
	 */
	public SignVerifier(byte[] message, String certPem, byte[] signature, int statusCheck) {
		initParamPemDump(message, certPem, signature, statusCheck);		
		// Unlike the encoded-data constructor, the status option is stored before any parsing, so
		// it is kept even when certificate parsing fails.
		this.statusCheck = statusCheck;
		SGCertificate cert = null;
		
		try {
			cert = new SGCertificate(certPem);
	    } catch(Exception e) {
			setLastError( VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
	        return;
	    }
		// The signer certificate goes into the certificates set so that extractSignedCert can
		// later match it by issuer and serial.
		X509CertificateStructure x509Cert = cert.getCertificate();
	    ASN1EncodableVector certVector = new ASN1EncodableVector();
	    certVector.add(x509Cert);
	    
	    AlgorithmIdentifier digestAlgorithmIdentifier = null;
	    AlgorithmIdentifier digestEncryptionAlgorithmIdentifier = null;
		
	    // The digest is chosen from the certificate's own signature algorithm. For example, a
	    // certificate signed with sha256WithRSAEncryption gives id_sha256 with rsaEncryption,
	    // while any other algorithm records the unsupported-algorithm error and leaves
	    // contentInfoOfSignedData null.
	    ASN1ObjectIdentifier signatureAlgorithm = x509Cert.getSignatureAlgorithm().getAlgorithm();
	    if (signatureAlgorithm.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption) == true) {
		    digestAlgorithmIdentifier = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
		    digestEncryptionAlgorithmIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		    
	    } else if (signatureAlgorithm.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption) == true) {
		    digestAlgorithmIdentifier = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
		    digestEncryptionAlgorithmIdentifier = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
		    
	    } else {
			setLastError( VSException.ErrorContents.SV_CERT_UNSUPPORTED_ALGORITHM );
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
	        return;
	    }
	    
	    // This is a version 1 SignerInfo that identifies the signer by issuer and serial and
	    // carries no authenticated or unauthenticated attributes. Under PKCS#7 the supplied
	    // signature must therefore be over the message digest itself.
	    SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1L), new IssuerAndSerialNumber(x509Cert.getIssuer(), x509Cert.getSerialNumber().getValue()), 
	    										digestAlgorithmIdentifier, null, 
	    										digestEncryptionAlgorithmIdentifier, 
	    										ASN1OctetString.getInstance(new DEROctetString(signature)), 
	    										null);
	    DERSet certSet = new DERSet(certVector);
	    // The message is embedded as attached data content, and no CRLs are included.
	    SignedData signedData = new SignedData( new ASN1Integer(1L), 
											    new DERSet(digestAlgorithmIdentifier), 
											    new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(message)), 
											    certSet, 
											    null, 
											    new DERSet(signerInfo));
	    
	    /* convert SignedData to contentInfo */
	    ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData);
	
	    try {
			// The result has the same shape as the decoded input of the other constructors, so
			// verify() handles both paths alike.
			contentInfoOfSignedData = contentInfo.getEncoded("DER");
		} catch (IOException e) {
			setLastError( VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
	        return;
		}
	}
	
	/**
	 * Runs the steps in a fixed order: structure parse, algorithm flag, signature check, signer
	 * lookup, then the status check chosen by statusCheck. The outcome is reported only through
	 * the last-error code and message, with 0 meaning every step passed.
	 */
	public void verify() {
		// Ensure the operating mode 
		SGCrypto.setOperationMode(1120);

	    // A constructor error, or an error left by an earlier accessor call, stops verification
	    // here. Because errors are never cleared, calling verify() again after a failure does
	    // nothing.
	    if (getLastErrorCode() != 0) {
	    	return;
	    }
	    
		SignedData signedData = null;
		boolean result = false;
		SGCertificate cert = null;
		// Returns null when the content type is not signedData or when parsing failed; in the
		// parse-failure case getContentInfo has already recorded its own error, which is
		// overwritten below.
		signedData = getSignedData();
		
		if (signedData == null) {
	    	setLastError( VSException.ErrorContents.SV_CERT_INVALID_SIGNED_DATA_TYPE_ERROR );
	    	VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
	    	printVerifyInfo();
			return;
		}
		
		// Computed before the signature check, so isKCDSA() reflects the algorithm even when the
		// signature later fails.
		kcdsa = checkKCDSA(signedData);
		
		try {
			// The parsed SignedData is re-encoded as DER for the signer. The certificate lookup
			// runs only after a signature result is obtained, and any exception from either call
			// ends verify() here.
			result = signer.verifySignedData(signedData.getEncoded("DER"));
			cert = extractSignedCert();
		} catch (SGException e) {
			setLastError( VSException.ErrorContents.SV_CERT_VALID_CHECK_ERROR, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
			return;
		} catch (IOException e) {
			setLastError( VSException.ErrorContents.SV_CERT_IO_ERROR, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
			return;
	    } catch (Exception e) {
			setLastError( VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage() );
	    	VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
	    	printVerifyInfo();
			return;
	    }
		
		// A mismatch is audited together with the certificate before returning, unlike the
		// exception paths above.
		if ( !result ) {
			setLastError( VSException.ErrorContents.SV_CERT_SIGNED_MESSAGE_MISMATCH_ERROR );
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			VSLog.auditVerifyLog(getLastErrorCode(), getLastErrorMsg(), cert);
			printVerifyInfo();
			return;
		}
		
		// The success audit uses the current last-error state; extractSignedCert records its own
		// failures instead of throwing.
		VSLog.auditVerifyLog(getLastErrorCode(), getLastErrorMsg(), cert);
		
		// CRL and OCSP share one request path that differs only in the message type sent.
		if (statusCheck == CommonConst.CERT_STATUS_CRL || statusCheck == CommonConst.CERT_STATUS_OCSP) {
			ResMessage resMsg = null;
			
			try {
				ASN1Message.MessageType type = null;
				
		        if (statusCheck == CommonConst.CERT_STATUS_CRL) {
		        	type = ASN1Message.MessageType.CRL_SERVICE;
		        }
		        else if (statusCheck == CommonConst.CERT_STATUS_OCSP) {
		        	type = ASN1Message.MessageType.OCSP_SERVICE;
		        }
		        
				// The raw X.509 structure is sent, and the response body is parsed as a
				// CertResult.
				resMsg = MessageSender.sendRequest(type, cert.getCertificate());
				CertResult certResult = CertResult.getInstance(resMsg.getBody());
				// The server's result code replaces the last-error code directly, so a revoked or
				// unknown status surfaces through getLastErrorCode. When the body yields no
				// CertResult, the error state stays as it was.
				if (certResult !=  null) {
					nLastErrorCode = certResult.getResultCodeInt();
					sLastErrorMsg = certResult.getResultMessageString();
				}
				VSLog.auditCertStatusLog(getLastErrorCode(), getLastErrorMsg(), cert);
        	} catch( VSException e) {
        		// A VSException carries its own code, which is kept as it is instead of being
        		// mapped to a generic one.
        		setLastError(e.getErrorCode(), e.getMessage());
        		VSLog.fatal(e);
    			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
    			printVerifyInfo();
    			return;
			} catch (Exception e) {
				setLastError( VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage() );
				VSLog.fatal(e);
	    		VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
	    		printVerifyInfo();
	    		return;
			}
        } else if ( statusCheck == CommonConst.CERT_STATUS_NONE) {
        	// option 2 performs no certificate status check
        } else if ( statusCheck == CommonConst.CERT_STATUS_RA) {
        	Date toDay = new Date();  // 현재시간
        	// 시작일 보다 작거나 Expire일보다 큰경우 바로 비 유효 처리 : RA본 서버 안탐..
        	if( toDay.before(cert.getStartDate()) || toDay.after(cert.getEndDate()) ){
        		setLastError(CommonConst.CODE_CERT_STATUS_EXPIRED, "Certification is explired.");
        		VSLog.fatal("start date : " + cert.getStartDate() + ", end date : " + cert.getEndDate());
        		VSLog.auditCertStatusLog(getLastErrorCode(), getLastErrorMsg(), cert);
        		return;
        	}
        			
        	// The audit is written before the RA call, using the still-unchanged error state.
        	VSLog.auditCertStatusLog(getLastErrorCode(), getLastErrorMsg(), cert);
        	
    		try {
    			String resultCode = null;			// 결과 코드
    			String resultMsg = null;			// 결과 메시지
    			RADataObject req = null;			// RA 요청 전문
    			RADataObject res = null;			// RA 응답 전문
    			
    			// RA 설정 파일 지정
    			if(!raConfigFilePath.equals("")) {
    				// The file name is passed on only when setRaConfFileName supplied a non-empty
    				// path.
    				RaClient.setConfFileName(raConfigFilePath);
    			}
    			
    			// RA 걸고 결과 받아 오기
    	  	  	try {
    				// A missing configuration file surfaces as FileNotFoundException, and an
    				// uninitialised client as NullPointerException; each maps to its own error
    				// code below.
    				RaClient raClient = RaClient.getInstance();	                
    				CheckCertValidationBuilder builder = new CheckCertValidationBuilder();			
    				
    				// The operator id is optional and is sent to the RA only when setOperatorId
    				// was called.
    				if (this.operatorId != null) {
    					builder.setOperatorID(this.operatorId);
    				}
					builder.setCertPEM(cert.getCertificateToPEM());
					
					req = builder.build();
					// res may still be null after a normal return, which the check below turns
					// into an RA response error.
					res = raClient.execute(req);
    	  		} catch(FileNotFoundException e) {
    	  			setLastError( VSException.ErrorContents.RA_CONF_FILE_READ_ERROR);
    	  			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
    	  			VSLog.auditCertStatusLog(getLastErrorCode(), getLastErrorMsg(), cert);
    	  			printVerifyInfo();
    	  			return;
    	  		} catch(NullPointerException e) {
    	  			setLastError(VSException.ErrorContents.RA_INSTANCE_INIT_FAIL);
    	  			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
    	  			VSLog.auditCertStatusLog(getLastErrorCode(), getLastErrorMsg(), cert);
    	  			printVerifyInfo();
    	  			return;
	  	  		} catch(RaException e) {
	  	  			setLastError( e.getErrorCode(), e.getMessage());
	  	  			VSLog.fatal(e);
	    	  		VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
	    	  		printVerifyInfo();
	    	  		return;
    	  		}
    	  	  	
    	  		/* RA 전문 파싱 */
    			if(res == null) {
    				setLastError(VSException.ErrorContents.SV_RA_RESPONSE_ERROR);
    				VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
    				printVerifyInfo();
    				return;
    			}
    			
    			CheckCertValidationParser parser = new CheckCertValidationParser(res);
    			
    			// result 값들 설정
    			for(Iterator<CheckCertValidationParser.Result> it = parser.getResult().iterator() ; it.hasNext();) {
    				raResult = it.next();
    				resultCode = raResult.getResultCode();
    				resultMsg = raResult.getResultMsg();
    			}
    			
    			// Only "000" counts as success. Any other code is parsed as the integer error
    			// code, so "105" becomes 105, and a non-numeric or absent code makes parseInt
    			// throw into the outer catch as an unknown exception.
    			if( "000".equals(resultCode) ){
    				// RA 성공
    			}
    			else {
    				// 실패
    				setLastError(Integer.parseInt(resultCode), resultMsg);
    				VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
        			printVerifyInfo();
        			return;
    			}
    			
        	} catch(Exception e) {
        		setLastError( VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage() );
        		VSLog.fatal(e);
        		VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
        		printVerifyInfo();
        		return;
        	}
        } else {
        	// Any status option other than CRL, OCSP, NONE or RA is rejected after the signature
        	// has already passed.
        	setLastError( VSException.ErrorContents.SV_CERT_NOT_SUPPORTED_CERTIFICATE_STATUS_OPTION );
        	VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
        	VSLog.auditCertStatusLog(getLastErrorCode(), getLastErrorMsg(), cert);
        	printVerifyInfo();
        	return;
        }
	}
	
	/**
	 * Reads only the first SignerInfo's digest-encryption algorithm and returns true for any of
	 * the ten KCDSA identifiers tested below, false otherwise.
	 */
	private boolean checkKCDSA(SignedData signedData) {
		boolean ret = false;
		
	    ASN1Encodable asn1SignerInfo = signedData.getSignerInfos().getObjectAt(0);
	    SignerInfo signerInfo = SignerInfo.getInstance(asn1SignerInfo); 
	    ASN1ObjectIdentifier algorithmOid = signerInfo.getDigestEncryptionAlgorithm().getAlgorithm();
	    
		if (algorithmOid.equals(KISAObjectIdentifiers.kcdsaWithHAS160) ||
			algorithmOid.equals(KISAObjectIdentifiers.kcdsaWithSHA1)) {
			ret = true;
		} else if (algorithmOid.equals(KISAObjectIdentifiers.kcdsa1WithHAS160) ||
				algorithmOid.equals(KISAObjectIdentifiers.kcdsa1WithSHA1)) {
			ret = true;
		} else if (algorithmOid.equals(KISAObjectIdentifiers.kcdsaWithFORK256) ||
				algorithmOid.equals(KISAObjectIdentifiers.kcdsaWithSHA256)) {
			ret = true;
		} else if (algorithmOid.equals(KISAObjectIdentifiers.kcdsa1WithFORK256) ||
				algorithmOid.equals(KISAObjectIdentifiers.kcdsa1WithSHA256)) {
			ret = true;
		} else if (algorithmOid.equals(KISAObjectIdentifiers.kcdsaWithSHA224)) {
			ret = true;
		} else if (algorithmOid.equals(KISAObjectIdentifiers.kcdsa1WithSHA224)) {
			ret = true;
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Works without calling verify() first, since it parses contentInfoOfSignedData directly;
	 * extraction failures are recorded in the last-error state.
	 */
	public CertificateInfo getSignerCertificate() {
		SGCertificate cert = extractSignedCert();
		return new CertificateInfo(cert);
	}
	
	public byte[] getSignedMessage() {
		return extractSignedMessage();
	}
	
	/**
	 * Decodes with the platform default charset and returns null when no message could be
	 * extracted.
	 */
	public String getSignedMessageText() {
		byte[] message = extractSignedMessage();
		return message == null ? null : new String(message);
	}
	
	/**
	 * A null charset falls back to the default. An unsupported charset name is logged and also
	 * falls back to the default, without changing the last-error state.
	 */
	public String getSignedMessageText(String outputCharset) {
		String ret = null;
		byte[] message = extractSignedMessage();

		if ( message == null ) {
			// no attached message
		} else if ( outputCharset == null ) {
			ret = new String(message);
		} else {
			try {
				ret = new String(message, outputCharset);
			} catch (UnsupportedEncodingException e) {
				VSLog.error(e);
				ret = new String(message);
				printVerifyInfo();
			}
		}
		return ret;
	}
	
	/**
	 * Returns the encrypted-digest octets of a signer whose issuer and serial match a certificate
	 * in the set. The break exits only the certificate loop, so a later matching signer replaces
	 * an earlier one, and the result is null when none match. Any exception records an
	 * unknown-exception error, which would make a later verify() return at once.
	 */
	public byte[] getSignature() {
		byte[] ret = null;
		
	    try {
	        SignedData signedData = getSignedData();
            ASN1Set signerInfos = signedData.getSignerInfos();
            for (Enumeration signerInfo = signerInfos.getObjects(); signerInfo.hasMoreElements();) {
                SignerInfo aSignerInfo = SignerInfo.getInstance(signerInfo.nextElement());
                IssuerAndSerialNumber issuerAndSerialNumber =
                    aSignerInfo.getIssuerAndSerialNumber();
                X500Name issuer = issuerAndSerialNumber.getName();
                ASN1Integer certificateSerialNumber = issuerAndSerialNumber.getCertificateSerialNumber();
                DEROctetString encryptedDigest = (DEROctetString) aSignerInfo
                        .getEncryptedDigest();
                byte[] signature = encryptedDigest.getOctets();
                
                ASN1Set certificates = signedData.getCertificates();
                for (Enumeration certificate = certificates.getObjects(); certificate
                        .hasMoreElements();) {
                    X509CertificateStructure aCert = X509CertificateStructure
                        .getInstance(certificate.nextElement());
                    if(aCert.getIssuer().equals(issuer) && aCert.getSerialNumber().equals(certificateSerialNumber)) {
                        ret = signature;
                        break;
                    }
                }
            }
	    } catch (Exception e) {
	    	setLastError( VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
	    }
	    
		return ret;
	}
	
	
	// private method
	private SignedData getSignedData() {
	    SignedData signedData = null;
	
	    ContentInfo contentInfo = getContentInfo();
	    if(contentInfo != null && contentInfo.getContentType().equals(PKCSObjectIdentifiers.signedData))
	    	signedData = SignedData.getInstance(contentInfo.getContent());
	    return signedData;
	}
	
	private ContentInfo getContentInfo() {
	    ContentInfo contentInfo = null;
	    
	    try {
	    	// The stored bytes are parsed again on every call; nothing parsed is cached.
	    	ASN1Sequence seq = SGASN1Encoder.encodeSequence(contentInfoOfSignedData);
			contentInfo = ContentInfo.getInstance(seq);
	    } catch (IOException e) {
	    	setLastError( VSException.ErrorContents.SV_CERT_INVALID_CONTENT_INFO_TYPE_ERROR, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
	    } catch (Exception e) {
	    	setLastError( VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
		}
	    
	    return contentInfo;
	}
	
	/**
	 * Uses the same issuer-and-serial matching as getSignature and wraps the last match in an
	 * SGCertificate; it returns null when no certificate matches.
	 */
	private SGCertificate extractSignedCert() {
		SGCertificate retCert = null;
		
	    try {
	        SignedData signedData = getSignedData();
            ASN1Set signerInfos = signedData.getSignerInfos();
            for (Enumeration signerInfo = signerInfos.getObjects(); signerInfo.hasMoreElements();) {
                SignerInfo aSignerInfo = SignerInfo.getInstance(signerInfo.nextElement());
                IssuerAndSerialNumber issuerAndSerialNumber =
                    aSignerInfo.getIssuerAndSerialNumber();
                X500Name issuer = issuerAndSerialNumber.getName();
                ASN1Integer certificateSerialNumber = issuerAndSerialNumber.getCertificateSerialNumber();
                ASN1Set certificates = signedData.getCertificates();
                for (Enumeration certificate = certificates.getObjects(); certificate
                        .hasMoreElements();) {
                    X509CertificateStructure aCert = X509CertificateStructure
                        .getInstance(certificate.nextElement());
                    if(aCert.getIssuer().equals(issuer) && aCert.getSerialNumber().equals(certificateSerialNumber)) {
                    	retCert = new SGCertificate(aCert);
                        break;
                    }
                }
            }
	    } catch (Exception e) {
	    	setLastError( VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
	    }
	    
		return retCert; 
	}
	
	/**
	 * The encapsulated content must be a DEROctetString. Anything else, including absent content,
	 * ends in an exception that is recorded as an unknown error and returns null.
	 */
	private byte[] extractSignedMessage() {
		byte[] ret = null;
		
	    try {
	    	ContentInfo contentInfo = getSignedData().getContentInfo();
	    	ret = ((DEROctetString)(contentInfo.getContent())).getOctets();
	    } catch (Exception e) {
	    	setLastError( VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage() );
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
			printVerifyInfo();
		}
		
		return ret;
	}
	
	/**
	 * Needed after the no-argument constructor; it also lets a caller change the status path
	 * before calling verify().
	 */
	public void setStatusCheck(int statusCheck) {
		this.statusCheck = statusCheck;
	}
	
	/**
	 * Expects already-decoded DER ContentInfo bytes, bypassing the Base64 and hex decoding, and
	 * does not clear a previously recorded error.
	 */
	public void setContentInfoOfSignedData(byte[] contentInfoOfSignedData) {
		this.contentInfoOfSignedData = contentInfoOfSignedData;
	}
	

	
	/**
	 * 인증서 검증시 감사교적 정보
	 * @param operatorId
	 */
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
	

	/**
	 * RA 설정파일의 경로명 지정
	 * @param confPath	RA 설정파일의 파일명
	 */
	public void setRaConfFileName(String confPath) {
		this.raConfigFilePath = confPath;
	}
	
	/**
	 * Meaningful only after verify() has got past the SignedData parse.
	 */
	public boolean isKCDSA() {
		return kcdsa;
	}
	
	public int getLastErrorCode() {
		return nLastErrorCode;
	}

	private void setLastErrorCode(int nLastErrorCode) {
		this.nLastErrorCode = nLastErrorCode;
	}
	
	/**
	 * RA가 최종적으로 반환한 응답 결과값을 반환한다.
	 * @return RA 응답 결과 값
	 */
	public CheckCertValidationParser.Result getLastRaResult() {
		return raResult;
	}
	
	
	public String getLastErrorMsg() {
		return sLastErrorMsg;
	}
	
	private void setLastErrorMsg(String sLastErrorMsg) {
		this.sLastErrorMsg = sLastErrorMsg;
	}
	
	/**
	 * Uses the caller's code and message as they are, as done for server and RA result codes.
	 */
	private void setLastError(int errCode, String errMsg) {
		setLastErrorCode(errCode);
		setLastErrorMsg(errMsg);
	}
	
	private void setLastError(VSException.ErrorContents errorContents) {
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage());
	}
	
	/**
	 * Appends the exception detail after the standard message, separated by ", ".
	 */
	private void setLastError(VSException.ErrorContents errorContents, String errMsg) {
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage() + ", " + errMsg);
	}
	
	private void initParamDump(String signedData, int statusCheck, int encodingRule) {
		// The raw input is kept only when the configuration enables parameter dumping, so
		// printVerifyInfo logs nothing otherwise.
		if (VSConfig.getInstance().isParamDump()) {
			this.signType = 0;
			this.dumpSignedData = signedData;
			this.dumpStatusCheck = statusCheck;
			this.dumpEncodingRule = encodingRule;
		}
	}
	
	private void initParamPemDump(byte[] message, String pem, byte[] signature, int statusCheck) {
		if (VSConfig.getInstance().isParamDump()) {
			this.signType = 1;
			// The message and signature are stored Base64-encoded so that binary bytes can be
			// logged as text.
			this.dumpMessage = new String(SGBase64.encode(message));
			this.dumpPem = pem;
			this.dumpSignature = new String(SGBase64.encode(signature));
			this.dumpStatusCheck = statusCheck;
		}
	}
	
	/**
	 * Logs the captured inputs at error level after a failure, but only when parameter dumping is
	 * enabled.
	 */
	private void printVerifyInfo() {
		if (VSConfig.getInstance().isParamDump()) {
			VSLog.error(" **************************** parameter info **************************** ");
			if (this.signType == 0) {
				VSLog.error("signedData [" + this.dumpSignedData + "]");
			} else {
				VSLog.error("message [" + this.dumpMessage + "]");
				VSLog.error("certPem [" + this.dumpPem + "]");
				VSLog.error("signature [" + this.dumpSignature + "]");
			}
			VSLog.error("statusCheck [" + this.dumpStatusCheck + "]");
			VSLog.error("encodingRule [" + this.dumpEncodingRule + "]");
			VSLog.error(" ************************************************************************ ");
		}
	}
}
