/*
 * Models a response message as an ASN.1 sequence of five or six elements: version, type, UTC time,
 * result code, result message octets and an optional body. It is built either by parsing an
 * already decoded sequence, which checks the element count and then casts each position in a fixed
 * order, or from a message type, code and text. The version, type, time and body fields come from
 * ASN1Message. toASN1Primitive writes the non-null fields back in the same order, so the parse
 * order and the encode order must change together.
 */
package com.seltavel.vestsign.base.asn1;

import com.seltavel.javarose.standard.asn1.ASN1EncodableVector;
import com.seltavel.javarose.standard.asn1.ASN1Integer;
import com.seltavel.javarose.standard.asn1.ASN1Object;
import com.seltavel.javarose.standard.asn1.ASN1OctetString;
import com.seltavel.javarose.standard.asn1.ASN1Primitive;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.ASN1UTCTime;
import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.DLSequence;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;

/** 구현의 편의를 위한 응답전문 */
public class ResMessage extends ASN1Message {
    
    /**
     * Bounds on the element count: five mandatory elements, plus a sixth when a body is present.
     */
    private final int RESPONSE_MESSAGE_MIN_SIZE = 5;
    private final int RESPONSE_MESSAGE_MAX_SIZE = 6;
    
    /** 응답결과 코드 */
    private ASN1Integer resultCode = null;      // response result err
    /** 응답결과 메시지 에러 메시지 */
    private ASN1OctetString resultMessage = null;   // Error Message
    
    public ResMessage(ASN1Sequence seq) throws VSException {
        int size = seq.size();
        int index = 0;
        
        // The count is checked before any cast. A sequence of 4 or 7 elements logs a fatal entry
        // and throws ASN_INVALID_MESSAGE_SIZE_ERROR (-151).
        if(size < RESPONSE_MESSAGE_MIN_SIZE || size > RESPONSE_MESSAGE_MAX_SIZE){
            VSLog.fatal(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR.getMessage() + 
                                    " [response message size : " + RESPONSE_MESSAGE_MIN_SIZE + "][input size : " + size + "]");
            throw new VSException(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR);
        }
        
        // Positions are fixed: 0 is version, 1 is type, 2 is time, 3 is result code and 4 is
        // message. An element of the wrong ASN.1 type at any position throws ClassCastException,
        // not VSException.
        this.version        = (ASN1Integer)     seq.getObjectAt(index++);
        this.type           = (ASN1Integer)     seq.getObjectAt(index++);
        this.utcTime        = (ASN1UTCTime)     seq.getObjectAt(index++);
        
        this.resultCode     = (ASN1Integer)     seq.getObjectAt(index++);
        this.resultMessage  = (ASN1OctetString) seq.getObjectAt(index++);
        
        // 6번째 항목이 있으면 body
        if(size == RESPONSE_MESSAGE_MAX_SIZE){
            // Only a six-element sequence sets the body, so it stays unset for a five-element one.
            body = (ASN1Object)seq.getObjectAt(index++);
        }
    }

    /**
     * Builds a response with no body.
     */
    public ResMessage(MessageType type, int resultCode, String resultMsg) {
        this(type,resultCode,resultMsg,null);
    }
    
    /**
     * 응답전문 생성에 필요한 필드 설정 추후 Body만 작업하면 됨.
     */
    public ResMessage(MessageType type, int resultCode, String resultMsg, ASN1Object body) {
        // resultMsg must be non-null. Its bytes use the platform default charset, the same charset
        // that getResultMessage decodes with.
        super(type, body);
        this.resultCode = new ASN1Integer(resultCode);
        this.resultMessage = new DEROctetString(resultMsg.getBytes());
    }

    /**
     * Returns the argument itself when it is already a ResMessage and null for null. Any other
     * object is converted to a sequence and parsed, which can throw VSException on a wrong element
     * count.
     */
    public static ResMessage getInstance(Object obj) throws VSException{
        if (obj instanceof ResMessage) {
            return (ResMessage) obj;
        }
        if (obj != null) {
            return new ResMessage(ASN1Sequence.getInstance(obj));
        }
        return null;
    }
    
    /**
     * @return resultCode
     */
    public int getResultCode() {
        // intValue keeps only the low 32 bits, so a code outside the int range comes back altered.
        return resultCode.getValue().intValue();
    }

    /**
     * @return resultMessage (String)
     */
    public String getResultMessage() {
        return new String(resultMessage.getOctets());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        
        // Each field is added only when set, so a missing field shortens the sequence. One with
        // fewer than five elements would be rejected by the parsing constructor.
        if(this.version != null) {
            v.add(this.version);
        }
        if(this.type != null) {
            v.add(this.type);
        }
        if(this.utcTime != null) {
            v.add(this.utcTime);
        }
        if(this.resultCode != null) {
            v.add(this.resultCode);
        }
        if(this.resultMessage != null) {
            v.add(this.resultMessage);
        }
        if(this.body != null) {
            v.add(this.body);
        }
        
        return new DLSequence(v);
    }
}
