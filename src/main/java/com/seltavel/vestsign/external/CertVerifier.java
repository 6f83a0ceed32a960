/*
 * Checks whether a certificate is still valid by turning a PEM, Base64 or hex string into DER
 * bytes, parsing them, and sending the parsed certificate to an OCSP or CRL status service through
 * MessageSender. The two string overloads only decode the input and then hand the bytes to the
 * byte-array overload, which does the parsing, the request and the result mapping. Each failure is
 * logged and recorded in two instance fields, and callers read them through the getters after
 * verify returns false. Those fields are overwritten by each call, so results from calls on one
 * shared instance can mix.
 */
package com.seltavel.vestsign.external;

import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.javarose.util.encoders.SGPEMEncoder;
import com.seltavel.vestsign.base.asn1.ASN1Message;
import com.seltavel.vestsign.base.asn1.ResMessage;
import com.seltavel.vestsign.base.bean.CertResult;
import com.seltavel.vestsign.base.code.CommonConst;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.external.net.MessageSender;
import com.seltavel.vestsign.log.VSLog;

public class CertVerifier {

	/**
	 * Holds the status code from the last reply or the code of the last failure; zero and an empty
	 * message until the first call sets them, and never reset at the start of a call.
	 */
	private int nLastErrorCode = 0;
	private String sLastErrorMsg = "";

	public boolean verify(String certPem, int statusCheck) {
		byte[] cert = null;

		SGPEMEncoder encoder = new SGPEMEncoder();
		try {
			cert = encoder.decode(certPem);
		} catch (Exception e) {
			setLastError(
					VSException.ErrorContents.CV_CERT_PEM_DECODE_FAIL,
					e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG"
					+ getLastErrorMsg());
			return false;
		}
		return verify(cert, statusCheck);
	}

	/**
	 * encodingRule picks the text decoder; the bytes then go through the same parsing and status
	 * check as the other overloads.
	 */
	public boolean verify(String encodedCert, int statusCheck, int encodingRule) {
		byte[] cert = null;

		try {
			// 0: Base64, 1: Hex, anything else falls back to Base64
			switch (encodingRule) {
			case CommonConst.ENCODE_BASE64:
				cert = SGBase64.decode(encodedCert);
				break;
			case CommonConst.ENCODE_HEX:
				cert = SGHex.decode(encodedCert);
				break;
			default:
				cert = SGBase64.decode(encodedCert);
				break;
			}
		} catch (Exception e) {
			// Any decode exception is reported under one error code, whichever decoder threw it.
			setLastError(
					VSException.ErrorContents.CV_CERT_HEX_OR_BASE64_DECODE_FAIL,
					e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG"
					+ getLastErrorMsg());
			return false;
		}
		return verify(cert, statusCheck);
	}

	/**
	 * Returns true only when the status service answers with the valid status code; parse errors,
	 * transport errors and any other status all return false.
	 */
	public boolean verify(byte[] cert, int statusCheck) {
		
		boolean ret = false;
		
		SGCertificate certificate = null;
		try {
			certificate = new SGCertificate(cert);
		} catch (Exception e) {
			setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR,
					e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG"
					+ getLastErrorMsg());

			return false;
		}

		ResMessage resMsg = null;

		ASN1Message.MessageType type = null;

		// 1 selects OCSP, anything else CRL
		if (statusCheck == CommonConst.CERT_STATUS_OCSP) {
			type = ASN1Message.MessageType.OCSP_SERVICE;
		} else {
			type = ASN1Message.MessageType.CRL_SERVICE;
		}

		try {
			resMsg = MessageSender.sendRequest(
					type,
					certificate.getCertificate());
			CertResult certResult = CertResult.getInstance(resMsg.getBody());
			if (certResult != null) {
				// On success the reply's own code and message are stored, so after a true result
				// getLastErrorCode returns the valid status code rather than zero.
				this.nLastErrorCode = certResult.getResultCodeInt();
				this.sLastErrorMsg = certResult.getResultMessageString();
			}
			
			// The audit entry is written for every reply, whatever the status, before the result
			// is mapped to a boolean.
			VSLog.auditCertStatusLog(getLastErrorCode(), getLastErrorMsg(), certificate);

			if(certResult.getResultCodeInt() == CommonConst.CODE_CERT_STATUS_VALID) {
				ret = true;
			} else {
				ret = false;
			}
			
			return ret;
		} catch (VSException e) {
			setLastError(e.getErrorCode(), e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG"
					+ getLastErrorMsg());
			return false;
		} catch (Exception e) {
			setLastError(VSException.ErrorContents.UNKNOWN_EXCEPTION,
					e.getMessage());
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG"
					+ getLastErrorMsg());
			return false;
		}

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

	private void setLastError(VSException.ErrorContents errorContents) {
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage());
	}

	/**
	 * Joins the fixed message and the detail with a comma, e.g. "decode fail" and "bad char" give
	 * "decode fail, bad char"; a null detail is appended as the text "null".
	 */
	private void setLastError(VSException.ErrorContents errorContents,
			String errMsg) {
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage() + ", " + errMsg);
	}

}
