/*
 * Base for messages that carry a version, a numeric service type, a creation time and a body,
 * which subclasses such as ReqMessage decode and encode. The typed constructor records the current
 * time and stores the enum ordinal, and getType maps that ordinal back to a constant.
 */
package com.seltavel.vestsign.base.asn1;

import com.seltavel.javarose.standard.asn1.ASN1Integer;
import com.seltavel.javarose.standard.asn1.ASN1Object;
import com.seltavel.javarose.standard.asn1.ASN1UTCTime;

import java.util.Date;

abstract public class ASN1Message extends ASN1Object {
	
	public enum MessageType {
		CRL_SERVICE,
		OCSP_SERVICE,
		UCPID_SERVICE,
		NONE_SERVICE;
	}

	/**
	 * Defaults to 1, so an instance built without decoding still has a version; a decoding
	 * subclass overwrites it.
	 */
	protected ASN1Integer version = new ASN1Integer(1L);
	protected ASN1Integer type = null;
	protected ASN1UTCTime utcTime = null;
	protected ASN1Object body = null;
	
	public ASN1Message() {
	}
	
	public ASN1Message( MessageType type, ASN1Object body ) {
		// The wire value is the ordinal, so reordering MessageType changes what is sent:
		// OCSP_SERVICE is written as 1 and NONE_SERVICE as 3.
		this.type = new ASN1Integer( type.ordinal() );
		this.utcTime = new ASN1UTCTime( new Date() );
		this.body = body;
	}

	public int getVersion() {
		return version.getValue().intValue();
	}

	public int toIntType() {
		return type.getValue().intValue();
	}
	
	/**
	 * Linear search by ordinal; a stored value with no matching constant, such as 7, ends in
	 * IllegalArgumentException.
	 */
	public MessageType getType() {
		for ( MessageType aType : MessageType.values() ) {
			if ( ( aType.ordinal() == this.toIntType() ) ) {
				return aType;
			}
		}
		throw new IllegalArgumentException( "Unknown MessageType" );
	}

	public String getTime() {
		return utcTime.getAdjustedTime();
	}

	public ASN1Object getBody() {
		return body;
	}
}
