package com.seltavel.vestsign.external;

import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.vestsign.base.asn1.ASN1Message;
import com.seltavel.vestsign.base.asn1.ASN1UCPIDRequest;
import com.seltavel.vestsign.base.asn1.ASN1UCPIDResult;
import com.seltavel.vestsign.base.asn1.ResMessage;
import com.seltavel.vestsign.base.bean.UCPIDResult;
import com.seltavel.vestsign.base.code.CommonConst;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.external.net.MessageSender;
import com.seltavel.vestsign.log.VSLog;

import java.io.IOException;

/**
 * UCPID 본인확인 요청을 위한 API를 제공한다.<br/><br/>
 * 사용법
 * <pre>
 * 		// UCPID Verifier 생성
 * 		UcpidVerifier verifier = new UcpidVerifier();
 * 	
 * 		// SignedPersonInfoReq를 이용하여 UCPID 요청하고 반환결과 받기
 * 		UCPIDResult result = verifier.verify(signedPersonInfoReq, cpRequestNumber, 0, cpCode);
 * </pre>
 */
public class UcpidVerifier {

	/**
	 * Outcome of the latest verify call. It is reset at the start of every call.
	 */
	private int lastErrorCode = 0;
	private String lastErrorMsg = "";

	/**
	 * UCPID 본인확인 요청을 위한 메소드.<br/><br/>
	 * 인자를 이용하여 UCPID 요청을 전송하고 결과를 반환한다.
	 *
	 * @param signedPersonInfoReq : SDK를 이용하여 생성된 SignedPersonInfoReq
	 * @param encodingRule : 0이면 SignedPersonInfoReq를 Base64로 인코딩된 데이터로 취급하고, 1이면 Hex로 인코딩된 데이터로 취급한다.
	 * @return UCPID 결과, 실패 시 null
	 */
	public UCPIDResult verify(String signedPersonInfoReq, int encodingRule)
	{
		// null for cpRequestNumber or cpCode means the field is left out of the request.
		return verify(signedPersonInfoReq, null, encodingRule, null);
	}

	/**
	 * UCPID 본인확인 요청을 위한 메소드.<br/><br/>
	 * 인자를 이용하여 UCPID 요청을 전송하고 결과를 반환한다.
	 *
	 * @param signedPersonInfoReq : SDK를 이용하여 생성된 SignedPersonInfoReq
	 * @param encodingRule : 0이면 SignedPersonInfoReq를 Base64로 인코딩된 데이터로 취급하고, 1이면 Hex로 인코딩된 데이터로 취급한다.
	 * @param cpCode : CP코드
	 * @return UCPID 결과, 실패 시 null
	 */
	public UCPIDResult verify(String signedPersonInfoReq, int encodingRule, String cpCode)
	{
		return verify(signedPersonInfoReq, null, encodingRule, cpCode);
	}

	/**
	 * UCPID 본인확인 요청을 위한 메소드.<br/><br/>
	 * 인자를 이용하여 UCPID 요청을 전송하고 결과를 반환한다.
	 *
	 * @param signedPersonInfoReq : SDK를 이용하여 생성된 SignedPersonInfoReq
	 * @param cpRequestNumber : CP 요청번호
	 * @param encodingRule : 0이면 SignedPersonInfoReq를 Base64로 인코딩된 데이터로 취급하고, 1이면 Hex로 인코딩된 데이터로 취급한다.
	 * @return UCPID 결과, 실패 시 null
	 */
	public UCPIDResult verify(String signedPersonInfoReq, String cpRequestNumber, int encodingRule)
	{
		return verify(signedPersonInfoReq, cpRequestNumber, encodingRule, null);
	}

	/**
	 * UCPID 본인확인 요청을 위한 메소드.<br/><br/>
	 * 인자를 이용하여 UCPID 요청을 전송하고 결과를 반환한다.
	 *
	 * @param signedPersonInfoReq : SDK를 이용하여 생성된 SignedPersonInfoReq
	 * @param cpRequestNumber : CP 요청번호
	 * @param encodingRule : 0이면 SignedPersonInfoReq를 Base64로 인코딩된 데이터로 취급하고, 1이면 Hex로 인코딩된 데이터로 취급한다.
	 * @param cpCode : CP코드
	 * @return UCPID 결과, 실패 시 null
	 */
	public UCPIDResult verify(String signedPersonInfoReq, String cpRequestNumber, int encodingRule, String cpCode)
	{
		// Clears the previous call's error so a successful call reports code 0.
		setLastError(0, "");
		byte[] signedPir = null;
		// Any encodingRule other than hex is decoded as Base64.
		switch(encodingRule){
			case CommonConst.ENCODE_BASE64 :
				signedPir = SGBase64.decode(signedPersonInfoReq);
				break;
			case CommonConst.ENCODE_HEX :
				signedPir = SGHex.decode(signedPersonInfoReq);
				break;
			default :
				signedPir = SGBase64.decode(signedPersonInfoReq);
		}

		ContentInfo contentInfo = null;
		// The decoded bytes must be a DER ContentInfo. A parse failure returns null with
		// ASN_ENCODED_ERROR.
		try {
			ASN1Sequence seq = SGASN1Encoder.encodeSequence(signedPir);
			contentInfo = ContentInfo.getInstance(seq);
		} catch(IOException e){
			setLastError(VSException.ErrorContents.ASN_ENCODED_ERROR, e.getMessage());
	
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());

			return null;
		}

		// Request 데이터 생성
		ASN1UCPIDRequest ucpidReq = new ASN1UCPIDRequest();
		ucpidReq.setSignedPersonInfoReq(contentInfo);
		if(cpRequestNumber != null){
			ucpidReq.setCpRequestNumber(cpRequestNumber);
		}
		if(cpCode != null){
			ucpidReq.setCpCode(cpCode);
		}

		ResMessage resMsg = null;
		// A VSException keeps its own code and message. Any other exception is reported as
		// UNKNOWN_EXCEPTION.
		try {
			resMsg = MessageSender.sendRequest(ASN1Message.MessageType.UCPID_SERVICE, ucpidReq);
		} catch(VSException e) {
			setLastError(e.getErrorCode(), e.getMessage());
	
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());

			return null;
		} catch(Exception e) {
			setLastError(VSException.ErrorContents.UNKNOWN_EXCEPTION, e.getMessage());
	
			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG" + getLastErrorMsg());

			return null;
		}

		// 에러 처리
		if(resMsg.getResultCode() != 0){
			setLastError(resMsg.getResultCode(), resMsg.getResultMessage());
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

			return null;
		}

		ASN1UCPIDResult asnResult = null;
		try {
			asnResult = ASN1UCPIDResult.getInstance(resMsg.getBody());
		}catch(VSException e){
			setLastError(e.getErrorCode(), e.getMessage());

			VSLog.fatal(e);
			VSLog.error("E-CODE:" + getLastErrorCode() + ", E-MSG:" + getLastErrorMsg());

			return null;
		}

		UCPIDResult result = asnResult.parseObject();

		// A non-zero verify result still returns the result object rather than null. Callers must
		// check getLastErrorCode or the result's own code.
		if(result.getVerifyResultCode() != 0){
			this.lastErrorCode = result.getVerifyResultCode();
			this.lastErrorMsg = result.getVerifyResultMessage();
		}

	    // Personal fields are written only when the whole call succeeded, and only at debug level.
	    if (getLastErrorCode() == 0) {
	    	StringBuffer logMsg = new StringBuffer();
	    	logMsg.append("[UCPID]|");
	    	logMsg.append("version[").append(result.getVersion()).append("]");
	    	logMsg.append("ucpidNonce[").append(result.getUcpidNonce()).append("]");
	    	logMsg.append("cpRequestNumber[").append(result.getCpRequestNumber()).append("]");
	    	logMsg.append("certDn[").append(result.getCertDn()).append("]");
	    	logMsg.append("cpCode[").append(result.getCpCode()).append("]");
	    	logMsg.append("ci[").append(result.getCi()).append("]");
	    	logMsg.append("di[").append(result.getDi()).append("]");
	    	logMsg.append("realName[").append(result.getRealName()).append("]");
	    	logMsg.append("gender[").append(result.getGender()).append("]");
	    	logMsg.append("nationalInfo[").append(result.getNationalInfo()).append("]");
	    	logMsg.append("birthDate[").append(result.getBirthDate()).append("]");
		
	    	VSLog.debug(logMsg.toString());
		}

		// auditUcpidVerifyLog
	   	VSLog.auditUcpidVerifyLog(getLastErrorCode(), getLastErrorMsg());
		
		return result;
	}

	public int getLastErrorCode() {
		return lastErrorCode;
	}

	private void setLastErrorCode(int lastErrorCode) {
		this.lastErrorCode = lastErrorCode;
	}

	public String getLastErrorMsg() {
		return lastErrorMsg;
	}

	private void setLastErrorMsg(String lastErrorMsg) {
		this.lastErrorMsg = lastErrorMsg;
	}

	private void setLastError(int errCode, String errMsg) {
		setLastErrorCode(errCode);
		setLastErrorMsg(errMsg);
	}
	private void setLastError(VSException.ErrorContents errorContents){
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage());
	}
	private void setLastError(VSException.ErrorContents errorContents, String errMsg){
		setLastErrorCode(errorContents.getCode());
		setLastErrorMsg(errorContents.getMessage() + ", " + errMsg);
	}
}
