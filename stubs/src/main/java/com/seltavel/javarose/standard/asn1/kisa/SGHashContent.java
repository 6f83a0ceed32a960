package com.seltavel.javarose.standard.asn1.kisa;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;

/**
 * Stand-in for the maker's javarose SGHashContent, KISA's HashContent, whose double SHA-256
 * hash is a certificate's VID:
 * <pre>
 * HashContent ::= SEQUENCE { idn PrintableString, randomNum BIT STRING }
 * </pre>
 */
public class SGHashContent extends ASN1Object {

	private ASN1PrintableString idn = null;
	private ASN1BitString randomNum = null;

	private SGHashContent(ASN1Sequence seq) {
		idn = ASN1PrintableString.getInstance(seq.getObjectAt(0));
		randomNum = ASN1BitString.getInstance(seq.getObjectAt(1));
	}

	public static SGHashContent getInstance(Object obj) {
		if (obj instanceof SGHashContent) {
			return (SGHashContent) obj;
		}
		return obj == null ? null : new SGHashContent(ASN1Sequence.getInstance(obj));
	}

	public void setIdn(String idn) {
		this.idn = new DERPrintableString(idn);
	}

	public ASN1Primitive toASN1Primitive() {
		return new DERSequence(new ASN1Encodable[] { idn, randomNum });
	}
}
