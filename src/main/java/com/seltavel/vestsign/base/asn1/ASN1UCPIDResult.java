/*
 * Converts a result record of 12 or 13 members between its ASN.1 sequence form and the UCPIDResult
 * bean. Decoding reads members by position and takes a 13th member as a generalized-time birth
 * date only when it is present. Getters return ints (-1 when unset) and strings decoded with the
 * platform charset (null when unset). parseObject copies every getter into a new bean, valueOf
 * copies a bean back through the setters, and toASN1Primitive writes the members in decoding
 * order.
 */
package com.seltavel.vestsign.base.asn1;

import com.seltavel.javarose.standard.asn1.ASN1EncodableVector;
import com.seltavel.javarose.standard.asn1.ASN1GeneralizedTime;
import com.seltavel.javarose.standard.asn1.ASN1Integer;
import com.seltavel.javarose.standard.asn1.ASN1Object;
import com.seltavel.javarose.standard.asn1.ASN1OctetString;
import com.seltavel.javarose.standard.asn1.ASN1Primitive;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.DLSequence;
import com.seltavel.vestsign.base.bean.UCPIDResult;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;

import java.text.ParseException;
import java.util.Date;

/**
 * UCPID Result를 위한 로직.
 * 
 */
public class ASN1UCPIDResult extends ASN1Object {
	/**
	 * A 12-element sequence has no birth date; a 13-element one ends with it.
	 */
	private final int MEMBER_MIN_SIZE = 12; //object size
	private final int MEMBER_MAX_SIZE = 13; //object size
    
	// 1. 서비스 수행결과 코드.
	private ASN1Integer verifyResultCode;
	// 2. 서비스 수행결과 메시지.
	private ASN1OctetString verifyResultMessage;
	// 3. UCPID Interface Spec Version
	private ASN1Integer version;
	// 4. UCPID Result Nonce (UCPID Request 의 Nonce)
	private ASN1OctetString ucpidNonce;
	// 5. CP signature 요청번호 (Request number)
	private ASN1OctetString cpRequestNumber;
	// 6. 본인확인 대상의 인증서 Distinguished Name
	private ASN1OctetString certDn;
	// 7. 본인확인 기관 할당 코드
	private ASN1OctetString cpCode;
	// 8. Connection Information 값
	private ASN1OctetString ci;
	// 9. Duplication Information 값
	private ASN1OctetString di;
	// 10. 실명(성명)
	private ASN1OctetString realName;
	// 11. 성별
	private ASN1Integer gender;
	// 12. 내국인, 외국인 구분
	private ASN1Integer nationalInfo;
	// 13. 생년월일
	private ASN1GeneralizedTime birthDate;		// optional
    
    public ASN1UCPIDResult() {
    	this.verifyResultCode = null;
    	this.verifyResultMessage = null;
    	this.version = null;
    	this.ucpidNonce = null;
    	this.cpRequestNumber = null;
    	this.certDn = null;
    	this.cpCode = null;
    	this.ci = null;
    	this.di = null;
    	this.realName = null;
    	this.gender = null;
    	this.nationalInfo = null;
    	this.birthDate = null;
	}
    
	public ASN1UCPIDResult(	ASN1Integer verifyResultCode
							,ASN1OctetString verifyResultMessage
							,ASN1Integer version
							,ASN1OctetString ucpidNonce
							,ASN1OctetString cpRequestNumber
							,ASN1OctetString certDn
							,ASN1OctetString cpCode
							,ASN1OctetString ci
							,ASN1OctetString di
							,ASN1OctetString realName
							,ASN1Integer gender
							,ASN1Integer nationalInfo
							,ASN1GeneralizedTime birthDate ) {
    	this.verifyResultCode = verifyResultCode;
    	this.verifyResultMessage = verifyResultMessage;
    	this.version = version;
    	this.ucpidNonce = ucpidNonce;
    	this.cpRequestNumber = cpRequestNumber;
    	this.certDn = certDn;
    	this.cpCode = cpCode;
    	this.ci = ci;
    	this.di = di;
    	this.realName = realName;
    	this.gender = gender;
    	this.nationalInfo = nationalInfo;
    	this.birthDate = birthDate;
	}

    public ASN1UCPIDResult(ASN1Sequence aSeq) throws VSException {
    	int i = 0;
 	    int size = aSeq.size();
 	    // Sizes outside 12 to 13 are logged and rejected before any read, so the twelve fixed
 	    // reads below stay in range.
 	    if (( size < MEMBER_MIN_SIZE ) || ( size > MEMBER_MAX_SIZE)) {
     	   VSLog.fatal(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR.getMessage() +
     			   " [member size : " + MEMBER_MIN_SIZE + "-" + MEMBER_MAX_SIZE + "]" +
     			   "[input size : " + size + "]"); 
     	   throw new VSException(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR);
        }
    	// Positions are fixed: integers sit at indexes 0, 2, 10 and 11 and octet strings at every
    	// other index up to 9. A member of another type fails its cast with ClassCastException.
    	this.verifyResultCode = (ASN1Integer) aSeq.getObjectAt(i++);
    	this.verifyResultMessage = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.version = (ASN1Integer) aSeq.getObjectAt(i++);
    	this.ucpidNonce = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.cpRequestNumber = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.certDn = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.cpCode = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.ci = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.di = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.realName = (ASN1OctetString) aSeq.getObjectAt(i++);
    	this.gender = (ASN1Integer) aSeq.getObjectAt(i++);
    	this.nationalInfo = (ASN1Integer) aSeq.getObjectAt(i++);
    	// Only a 13-element sequence sets birthDate; with 12 elements it stays null.
    	if ( size == MEMBER_MAX_SIZE ) {	// 13번째 birthdate (optional)
    		this.birthDate = (ASN1GeneralizedTime) aSeq.getObjectAt(i++);
    	}
    	
    } 
    
    public static ASN1UCPIDResult getInstance(Object o) throws VSException {
        if (o instanceof ASN1UCPIDResult) {
            return (ASN1UCPIDResult)o;
        }
        else if (o != null) {
            return new ASN1UCPIDResult(
         		   ASN1Sequence.getInstance(o));
        }

        return null;
    }
    
    /**
     * -1 marks an unset code, so a stored code of -1 reads the same as a missing one.
     */
    public int getVerifyResultCode() { 
    	if ( this.verifyResultCode == null ) {
    		return -1;
    	}
        return this.verifyResultCode.getValue().intValue();
    }
    
    public String getVerifyResultMessage() {
    	if ( this.verifyResultMessage == null ) {
    		return null;
    	}
    	// The platform default charset is used here and in every string getter, matching getBytes
    	// in the setters.
    	return new String(this.verifyResultMessage.getOctets());
    }
    
    public int getVersion() { 
    	if ( this.version == null ) {
    		return -1;
    	}
        return this.version.getValue().intValue();
    }
    public String getUcpidNonce() {
    	if ( this.ucpidNonce == null ) {
    		return null;
    	}
    	return new String(this.ucpidNonce.getOctets());
    }
    
    public String getCpRequestNumber() { 
    	if ( this.cpRequestNumber == null ) {
    		return null;
    	}
        return new String(this.cpRequestNumber.getOctets());
    }
    
    public String getCertDn() {
    	if ( this.certDn == null ) {
    		return null;
    	}
    	return new String(this.certDn.getOctets());
    }
    
    public String getCpCode() {
    	if ( this.cpCode == null ) {
    		return null;
    	}
    	return new String(this.cpCode.getOctets());
    }
    
    public String getCi() {
    	if ( this.ci == null ) {
    		return null;
    	}
    	return new String(this.ci.getOctets());
    }
    
    public String getDi() {
    	if ( this.di == null ) {
    		return null;
    	}
    	return new String(this.di.getOctets());
    }
    
    public String getRealName() {
    	if ( this.realName == null ) {
    		return null;
    	}
    	return new String(this.realName.getOctets());
    }
    
    public int getGender() {
    	if ( this.gender == null ) {
    		return -1;
    	}
    	return this.gender.getValue().intValue();
    }
    
    public int getNationalInfo() {
    	if ( this.nationalInfo == null ) {
    		return -1;
    	}
    	return this.nationalInfo.getValue().intValue();
    }
    
    /**
     * A ParseException is printed and swallowed, so the caller gets null just as for an unset
     * date.
     */
    public Date getBirthDate() {
    	if ( this.birthDate == null ) {
    		return null;
    	}
    	Date ret = null;
		try {
			ret = this.birthDate.getDate();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return ret;
    }
    
    
    
    /**
     * The int setters always store a value, while the String and Date setters ignore null and keep
     * whatever was set before.
     */
    public void setVerifyResultCode( int verifyResultCode ) {
    	this.verifyResultCode = new ASN1Integer(verifyResultCode);
    }
    public void setVerifyResultMessage( String verifyResultMessage ) {
    	if ( verifyResultMessage != null) {
    		this.verifyResultMessage = new DEROctetString(verifyResultMessage.getBytes());
    	}
    }
    public void setVersion( int version ) {
    	this.version = new ASN1Integer(version);
    }
    public void setUcpidNonce( String ucpidNonce ) {
    	if ( ucpidNonce != null) {
    		this.ucpidNonce = new DEROctetString(ucpidNonce.getBytes());
    	}
    }
    
    public void setCpRequestNumber( String cpRequestNumber ) {
    	if ( cpRequestNumber != null) {
    		this.cpRequestNumber = new DEROctetString(cpRequestNumber.getBytes());
    	}
    }
    
    public void setCertDn( String certDn ) {
    	if ( certDn != null) {
    		this.certDn = new DEROctetString(certDn.getBytes());
    	}
    }
    
    public void setCpCode( String cpCode ) {
    	if ( cpCode != null) {
    		this.cpCode = new DEROctetString(cpCode.getBytes());
    	}
    }
    
    public void setCi( String ci ) {
    	if ( ci != null) {
    		this.ci = new DEROctetString(ci.getBytes());
    	}
    }
    
    public void setDi( String di ) {
    	if ( di != null) {
    		this.di = new DEROctetString(di.getBytes());
    	}
    }
    
    public void setRealName( String realName ) {
    	if ( realName != null) {
    		this.realName = new DEROctetString(realName.getBytes());
    	}
    }
    
    public void setGender( int gender ) {
    	this.gender = new ASN1Integer(gender);
    }
    
    public void setNationalInfo( int nationalInfo ) {
    	this.nationalInfo = new ASN1Integer(nationalInfo);
    }
    
    public void setBirthDate( Date birthDate ) {
    	if ( birthDate != null) {
    		this.birthDate = new ASN1GeneralizedTime(birthDate);
    	}
    }
    
    /**
     * java bean으로 변경해서 리턴하는 메소드
     */
    public UCPIDResult parseObject() {
    	// Unset integer members reach the bean as -1, and unset strings and the date reach it as
    	// null.
    	UCPIDResult ret = new UCPIDResult();
    	ret.setVerifyResultCode(this.getVerifyResultCode());
    	ret.setVerifyResultMessage(this.getVerifyResultMessage());
    	ret.setVersion(this.getVersion());
    	ret.setUcpidNonce(this.getUcpidNonce());
    	ret.setCpRequestNumber(this.getCpRequestNumber());
    	ret.setCertDn(this.getCertDn());
    	ret.setCpCode(this.getCpCode());
    	ret.setCi(this.getCi());
    	ret.setDi(this.getDi());
    	ret.setRealName(this.getRealName());
    	ret.setGender(this.getGender());
    	ret.setNationalInfo(this.getNationalInfo());
    	ret.setBirthDate(this.getBirthDate());

    	return ret;
    }
    
    public static ASN1UCPIDResult valueOf(UCPIDResult in) {
    	// Because the int setters always store, a bean value of -1 becomes an explicit integer
    	// member that is later encoded. Null strings and a null date are skipped and stay unset.
    	if(in == null) return null;
    	
    	ASN1UCPIDResult retAsn = new ASN1UCPIDResult();
    	
    	retAsn.setVerifyResultCode(in.getVerifyResultCode());
    	retAsn.setVerifyResultMessage(in.getVerifyResultMessage());
    	retAsn.setVersion(in.getVersion());
    	retAsn.setUcpidNonce(in.getUcpidNonce());
    	retAsn.setCpRequestNumber(in.getCpRequestNumber());
    	retAsn.setCertDn(in.getCertDn());
    	retAsn.setCpCode(in.getCpCode());
    	retAsn.setCi(in.getCi());
    	retAsn.setDi(in.getDi());
    	retAsn.setRealName(in.getRealName());
    	retAsn.setGender(in.getGender());
    	retAsn.setNationalInfo(in.getNationalInfo());
    	retAsn.setBirthDate(in.getBirthDate());
    	
    	return retAsn;
    }
    
    /**
     * Produce an object suitable for an ASN1OutputStream.
     * <pre>
     *  UCPIDResult ::= SEQUENCE {
     *     ...
     *  }  
     * </pre>
     */
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
    	
    	// Null integer members are left out, which moves every later member one position forward.
    	// Null octet-string members are written as empty strings, so their positions are always
    	// filled.
    	if (this.verifyResultCode != null) {
    		v.add(verifyResultCode);
    	}
    	v.add(verifyResultMessage == null ? new DEROctetString("".getBytes()) : this.verifyResultMessage);
    	if (this.version != null) {
    		v.add(version);
    	}
    	v.add(ucpidNonce == null ? new DEROctetString("".getBytes()) : this.ucpidNonce);
    	v.add(cpRequestNumber == null ? new DEROctetString("".getBytes()) : this.cpRequestNumber);
    	v.add(certDn == null ? new DEROctetString("".getBytes()) : this.certDn);
    	v.add(cpCode == null ? new DEROctetString("".getBytes()) : this.cpCode);
    	v.add(ci == null ? new DEROctetString("".getBytes()) : this.ci);
    	v.add(di == null ? new DEROctetString("".getBytes()) : this.di);
    	v.add(realName == null ? new DEROctetString("".getBytes()) : this.realName);
    	if (this.gender != null) {
    		v.add(gender);
    	}
    	if ( this.nationalInfo != null) {
    		v.add(nationalInfo);
    	}
    	// The birth date goes last, so leaving it out still produces the 12-member form the
    	// decoder accepts.
    	if ( this.birthDate != null ) {
    		v.add(this.birthDate);
    	}
        return new DLSequence( v );
    }
}
