/*
 * Holds a result code and a result message as a two-element ASN.1 sequence: an INTEGER followed by
 * an OCTET STRING. An instance is either parsed from a decoded sequence of exactly two elements or
 * created empty and filled through the setters. Getters report 0 and null for unset fields.
 * Encoding substitutes 0 and an empty octet string, so the output always has two elements and
 * passes the parsing constructor's size check.
 */
package com.seltavel.vestsign.base.bean;

import com.seltavel.javarose.standard.asn1.ASN1EncodableVector;
import com.seltavel.javarose.standard.asn1.ASN1Integer;
import com.seltavel.javarose.standard.asn1.ASN1Object;
import com.seltavel.javarose.standard.asn1.ASN1OctetString;
import com.seltavel.javarose.standard.asn1.ASN1Primitive;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.DEROctetString;
import com.seltavel.javarose.standard.asn1.DLSequence;
import com.seltavel.vestsign.exception.VSException;
import com.seltavel.vestsign.log.VSLog;

/**
 * 응답 결과값과 결과 메시지를 가지고 있다.
 */
public class CertResult extends ASN1Object{

    private final int MEMBER_SIZE = 2;
    
    private ASN1Integer         resultCode = null;
    private ASN1OctetString     resultMessage = null;
    
    public CertResult(){}
    
    /**
     * simple init 
     */
    public CertResult(ASN1Sequence seq) throws VSException{
        int size = seq.size();
        int index = 0;
        
        // Any count other than two is logged and rejected with ASN_INVALID_MESSAGE_SIZE_ERROR
        // (-151) before casting.
        if(size != MEMBER_SIZE){
            VSLog.fatal(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR.getMessage() + 
                                    " [member size : " + MEMBER_SIZE + "][input size : " + seq.size() + "]");
            throw new VSException(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR);
        }
        
        // Element 0 must be an INTEGER and element 1 an OCTET STRING, otherwise the cast throws
        // ClassCastException.
        this.resultCode     = (ASN1Integer)     seq.getObjectAt(index++);
        this.resultMessage  = (ASN1OctetString) seq.getObjectAt(index++);
    }
    
    /**
     * Passes an existing CertResult through unchanged and returns null for null. Anything else is
     * converted to a sequence and run through the size-checked constructor.
     */
    public static CertResult getInstance(Object obj) throws VSException{
        if (obj instanceof CertResult) {
            return (CertResult) obj;
        }
        if (obj != null) {
            return new CertResult(ASN1Sequence.getInstance(obj));
        }
        return null;
    }
    
    /**
     * @return the resultCode (없으면 0)
     */
    public int getResultCodeInt() {
        // An unset code reads as 0, the same value toASN1Primitive writes for it.
        if(resultCode == null){
            return 0;
        } else {
            return resultCode.getValue().intValue();
        }
    }
    
    /**
     * @param resultCode
     *            the resultCode to set
     */
    public void setResultCode(int resultCode) {
        this.resultCode = new ASN1Integer(resultCode);
    }
    
    /**
     * @return the resultMessage
     */
    public String getResultMessageString() {
        // Decodes with the platform default charset, matching the encoding used by
        // setResultMessage.
        if(resultMessage == null){
            return null;
        } else {
            return new String(resultMessage.getOctets());
        }
    }
    
    /**
     * @param resultMessage
     *            the resultMessage to set
     */
    public void setResultMessage(String resultMessage) {
        // A null argument is ignored, so an earlier message stays in place and cannot be cleared
        // this way.
        if(resultMessage !=null){
            this.resultMessage = new DEROctetString(resultMessage.getBytes());
        }
    }
    
    @Override
    public ASN1Primitive toASN1Primitive() {
        
        ASN1EncodableVector v = new ASN1EncodableVector();

        // The defaults keep the element count at two, e.g. a fresh CertResult() encodes as INTEGER
        // 0 and an empty OCTET STRING.
        v.add(this.resultCode == null ? new ASN1Integer(0L) : this.resultCode); 
        v.add(this.resultMessage == null ? new DEROctetString("".getBytes()) : this.resultMessage );
        
        return new DLSequence(v);
    }
}
