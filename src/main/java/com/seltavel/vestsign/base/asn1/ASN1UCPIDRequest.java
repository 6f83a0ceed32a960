/*
 * Holds a three-member request made of a signed ContentInfo, a request number and a code, with the
 * last two kept as octet strings and exposed as Java strings. An instance can be filled through
 * setters, built from the three objects, or decoded from a sequence through getInstance.
 * toASN1Primitive writes the members back in the order the decoder reads them.
 */
package com.seltavel.vestsign.base.asn1;

import com.seltavel.javarose.standard.asn1.ASN1EncodableVector;
import com.seltavel.javarose.standard.asn1.ASN1Object;
import com.seltavel.javarose.standard.asn1.ASN1OctetString;
import com.seltavel.javarose.standard.asn1.ASN1Primitive;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.DLSequence;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;

/**
 * UCPID Request를 위한 로직.
 * 
 */
public class ASN1UCPIDRequest extends ASN1Object {
	/**
	 * Decoding accepts exactly this many sequence elements.
	 */
	private final int MEMBER_MAX_SIZE = 3; //object size
    
	// 1. 본인확인 요청용 서명 메세지
    private ContentInfo signedPersonInfoReq;
    // 2. CP signature 요청번호 (Request number)
    private ASN1OctetString cpRequestNumber;
    // 3. 기관 코드
    private ASN1OctetString cpCode;
    
    public ASN1UCPIDRequest() {
    	this.signedPersonInfoReq = null;
    	this.cpRequestNumber = null;
    	this.cpCode = null;
	}
    
	public ASN1UCPIDRequest(ContentInfo signedPersonInfoReq, ASN1OctetString cpRequestNumber, ASN1OctetString cpCode) {
    	this.signedPersonInfoReq = signedPersonInfoReq;
    	this.cpRequestNumber = cpRequestNumber;
    	this.cpCode = cpCode;
	}

    public ASN1UCPIDRequest(ASN1Sequence aSeq) throws VSException {
    	int i = 0;
 	    int size = aSeq.size();
 	    // Any size other than 3 is logged and rejected before an element is read, so the three
 	    // fixed-index reads below cannot run past the end.
 	    if (( size < MEMBER_MAX_SIZE ) || ( size > MEMBER_MAX_SIZE)) {
     	   VSLog.fatal(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR.getMessage() +
     			   " [member size : " + MEMBER_MAX_SIZE + "]" +
     			   "[input size : " + size + "]"); 
     	   throw new VSException(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR);
        }
 	    // Elements are positional: 0 is the ContentInfo, 1 the request number and 2 the code. An
 	    // element of another type fails its cast with ClassCastException, not VSException.
 	    signedPersonInfoReq = ContentInfo.getInstance(aSeq.getObjectAt(i++));
        cpRequestNumber = (ASN1OctetString) aSeq.getObjectAt(i++);
        cpCode = (ASN1OctetString) aSeq.getObjectAt(i++);
    } 
    
    public static ASN1UCPIDRequest getInstance(Object o) throws VSException {
        // An existing instance is returned as is, any other non-null object is converted to a
        // sequence and decoded, and null yields null.
        if (o instanceof ASN1UCPIDRequest) {
            return (ASN1UCPIDRequest)o;
        }
        else if (o != null) {
            return new ASN1UCPIDRequest(
         		   ASN1Sequence.getInstance(o));
        }

        return null;
    }
    
    public ContentInfo getSignedPersonInfoReq() { 
        return signedPersonInfoReq;
    }
    
    public String getCpRequestNumber() { 
    	if ( this.cpRequestNumber == null ) {
    		return null;
    	}
        // Bytes are decoded with the platform default charset, the same one getBytes uses in the
        // setter, so a round trip on one platform returns the same text.
        return new String(this.cpRequestNumber.getOctets());
    }
    
    public String getCpCode() {
    	if ( this.cpCode == null ) {
    		return null;
    	}
    	return new  String(this.cpCode.getOctets());
    }
    
    public void setSignedPersonInfoReq( ContentInfo signedPersonInfoReq ) { 
        this.signedPersonInfoReq = signedPersonInfoReq;
    }
    
    public void setCpRequestNumber( String cpRequestNumber ) {
    	// A null argument leaves the current value in place rather than clearing it.
    	if ( cpRequestNumber != null) {
    		this.cpRequestNumber = new DEROctetString(cpRequestNumber.getBytes());
    	}
    }
    
    public void setCpCode( String cpCode ) {
    	if ( cpCode != null ) {
    		this.cpCode = new DEROctetString(cpCode.getBytes());
    	}
    }
    /**
     * Produce an object suitable for an ASN1OutputStream.
     * <pre>
     *  UCPIDRequest ::= SEQUENCE {
     *     ...
     *  }  
     * </pre>
     */
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
    	
    	// Without a ContentInfo the result has only two elements, a size the sequence constructor
    	// rejects.
    	if (this.signedPersonInfoReq != null) {
    		v.add(signedPersonInfoReq);
    	}
    	// A null member is written as an empty octet string, so a decoded copy returns "" where
    	// this object returned null.
    	v.add(cpRequestNumber == null ? new DEROctetString("".getBytes()) : this.cpRequestNumber);
    	v.add(cpCode == null ? new DEROctetString("".getBytes()) : cpCode);
        return new DLSequence( v );
    }
}
