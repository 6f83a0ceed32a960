/*
 * Signs plaintext with a certificate, private key and password through SGPKCSSigner, which outputs
 * SignedData wrapped in a ContentInfo. The String overload decodes the certificate and key from
 * Base64 or hex according to signOpt and encodes the result the same way, while the byte overload
 * passes raw bytes through. On failure neither method throws: each records a last error code and
 * message, logs them, and returns an empty string or null.
 */
package com.seltavel.vestsign.external;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.service.pkcs.SGPKCSSigner;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.vestsign.base.code.CommonConst;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;

public class Sign {
	/**
	 * Runs once at class load, so the operation mode is set before any instance signs.
	 */
	static 
	{
		SGCrypto.setOperationMode(1120);
	}
	
	private int nLastErrorCode = 0;
	private String sLastErrorMsg = "";
	
	public String sign(String plain, String signCert, String signPri, String password, int signOpt) 
	{
		SGPKCSSigner signer = new SGPKCSSigner(SGPKCSSigner.OutputType.SignedDataWithContentInfo);
		// Stays empty when signing fails, so the String overload returns "" rather than null.
		String signData = "";
		byte[] bSignData = null;
		try {
			switch (signOpt) {
			case CommonConst.ENCODE_BASE64:
				// getBytes() uses the platform default charset, so the same text or password may
				// give different bytes on different platforms.
				bSignData = signer.sign(plain.getBytes(), SGBase64.decode(signCert), SGBase64.decode(signPri), password.getBytes());
				signData = new String(SGBase64.encode(bSignData));
				break;
			case CommonConst.ENCODE_HEX:
				bSignData = signer.sign(plain.getBytes(), SGHex.decode(signCert), SGHex.decode(signPri), password.getBytes());
				signData = new String(SGHex.encode(bSignData));
				break;
			// Any signOpt other than the two constants is handled as Base64.
			default:
				bSignData = signer.sign(plain.getBytes(), SGBase64.decode(signCert), SGBase64.decode(signPri), password.getBytes());
				signData = new String(SGBase64.encode(bSignData));
				break;
			}
		} catch (SGException e) {
			System.out.println(e.getErrorCode());
			
			setLastError(VSException.ErrorContents.S_SIGN_ERROR, e.getMessage());
			
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
		}
		return signData;
	}
	
	public byte[] sign(byte[] plain, byte[] signCert, byte[] signPri, byte[] password) 
	{
		SGPKCSSigner signer = new SGPKCSSigner(SGPKCSSigner.OutputType.SignedDataWithContentInfo);
		try {
			return signer.sign(plain, signCert, signPri, password);
		} catch (SGException e) {
			setLastError(VSException.ErrorContents.S_SIGN_ERROR, e.getMessage());
			
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());
		}
		
		// Reached only after a failure has been recorded.
		return null;
	}
	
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
	private void setLastError(int errCode, String errMsg) {
		setLastErrorCode(errCode);
		setLastErrorMsg(errMsg);
	}
	private void setLastError(VSException.ErrorContents errorContents){
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage());
	}
	/**
	 * The stored message joins the fixed message with the library's detail, as "<fixed>,
	 * <detail>".
	 */
	private void setLastError(VSException.ErrorContents errorContents, String errMsg){
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage() + ", " + errMsg);
	}
}
