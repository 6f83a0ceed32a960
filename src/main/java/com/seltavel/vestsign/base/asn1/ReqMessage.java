/*
 * Request message that adds a requesting-user octet string after the inherited version, type and
 * time, followed by an optional body. It is decoded by position from a 4- or 5-element sequence,
 * or built from a MessageType. In that case the base class records the current time and a missing
 * user becomes "anonymous". toASN1Primitive writes the same order and skips null members.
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

public class ReqMessage extends ASN1Message {
	
	/**
	 * Four elements mean no body; five mean the last one is the body.
	 */
	private final int REQUEST_MESSAGE_MIN_SIZE = 4;
	private final int REQUEST_MESSAGE_MAX_SIZE = 5;

	private ASN1OctetString reqUser;

	
	/**
	 * Create a Request message from an ASN.1 sequence
	 * 
	 * @param seq
	 * @throws VSException 
	 */
	public ReqMessage(ASN1Sequence seq) throws VSException {
		int i = 0;
 	   	int size = seq.size();
 	    // Any size other than 4 or 5 is logged and rejected before reading, so the fixed reads
 	    // below stay in range.
 	    if (( size < REQUEST_MESSAGE_MIN_SIZE ) || ( size > REQUEST_MESSAGE_MAX_SIZE )) {
     	   VSLog.fatal(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR.getMessage() +
     			   " [request message size : " + REQUEST_MESSAGE_MIN_SIZE + "]" +
     			   "[input size : " + size + "]"); 
     	   throw new VSException(VSException.ErrorContents.ASN_INVALID_MESSAGE_SIZE_ERROR);
        }
 	    // Replaces the base default version 1 with the decoded value; an element of the wrong type
 	    // fails its cast with ClassCastException.
 	    version = (ASN1Integer) seq.getObjectAt(i++);
 	    type = (ASN1Integer) seq.getObjectAt(i++);
 	    utcTime = (ASN1UTCTime) seq.getObjectAt(i++);
 	    reqUser = (ASN1OctetString) seq.getObjectAt(i++);
 	    // A fifth element is taken as the body; with four elements body stays null.
 	    if (size == REQUEST_MESSAGE_MAX_SIZE){
 	    	this.body = (ASN1Object) seq.getObjectAt(i++);
 	    }
	}
	
	
	/**
	 * Create a Request message
	 * 
	 * @param type
	 */
	public ReqMessage(MessageType type) {
		this(type, null, null );
	}	
	
	/**
	 * Create a Request message
	 * 
	 * @param type
	 * @param reqUser
	 */
	public ReqMessage(MessageType type, String reqUser) {
		this(type, reqUser, null );
	}	

	/**
	 * Create a Request message
	 * 
	 * @param type
	 * @param reqUser
	 * @param body 
	 */
	public ReqMessage(MessageType type, String reqUser, ASN1Object body) {
		super(type, body);

		// Every typed constructor reaches this point, so a null user is replaced by the default
		// and the stored reqUser is never null when built this way.
		if (reqUser == null) reqUser = makeReqUser();
		
		this.reqUser = new DEROctetString(reqUser.getBytes());
	}

	public ReqMessage(MessageType type, ASN1Object body) {
		this(type, null, body );
	}
	
	public static ReqMessage getInstance(Object o) throws VSException {
        if (o instanceof ReqMessage ) {
            return (ReqMessage)o;
        }
        else if (o != null) {
            return new ReqMessage(	ASN1Sequence.getInstance(o));
        }

        return null;
    }

	private String makeReqUser() {

		String reqUser = "anonymous";

		return reqUser;
	}

	public String getReqUser() {
		return new String(reqUser.getOctets());
	}

	@Override
	public ASN1Object getBody() {
		return body;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();
	        
		if ( version != null ) { 
			v.add( version ); 
		}
	        
		if (type != null) {
			v.add( type );
		}
	        
		if (utcTime != null) {
			v.add( utcTime );
		}
	        
		if (reqUser != null) {
			v.add(reqUser);
		}
	        
		// A null body yields four elements, the minimum the decoding constructor accepts.
		if ( body != null ) { 
			v.add( body ); 
		}
	        return new DLSequence( v );
	}
}
