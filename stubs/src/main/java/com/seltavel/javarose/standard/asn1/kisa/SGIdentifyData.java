package com.seltavel.javarose.standard.asn1.kisa;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;

/**
 * Stand-in for the maker's javarose SGIdentifyData, KISA's identifyData:
 * <pre>
 * IdentifyData ::= SEQUENCE {
 *     realName   UTF8String,
 *     userInfos  SEQUENCE OF SEQUENCE { idType OID 1.2.410.200004.10.1.1.1, idValue VID } OPTIONAL }
 * VID ::= SEQUENCE { hashAlg AlgorithmIdentifier, virtualID OCTET STRING }
 * </pre>
 */
public class SGIdentifyData {

	private String realName = null;
	private ASN1Sequence vid = null;

	private SGIdentifyData(ASN1Sequence seq) {
		realName = ASN1UTF8String.getInstance(seq.getObjectAt(0)).getString();
		if (seq.size() > 1) {
			ASN1Sequence userInfos = ASN1Sequence.getInstance(seq.getObjectAt(1));
			if (userInfos.size() > 0) {
				vid = ASN1Sequence.getInstance(ASN1Sequence.getInstance(userInfos.getObjectAt(0)).getObjectAt(1));
			}
		}
	}

	public static SGIdentifyData getInstance(Object obj) {
		if (obj instanceof SGIdentifyData) {
			return (SGIdentifyData) obj;
		}
		return obj == null ? null : new SGIdentifyData(ASN1Sequence.getInstance(obj));
	}

	/**
	 * @return the identifyData among the otherNames of a subject alternative name, or null
	 */
	public static SGIdentifyData fromNames(GeneralNames names) {
		if (names == null) {
			return null;
		}
		for (GeneralName name : names.getNames()) {
			if (name.getTagNo() == GeneralName.otherName) {
				OtherName otherName = OtherName.getInstance(name.getName());
				if (otherName.getTypeID().equals(KISAObjectIdentifiers.id_kisa_identifyData)) {
					return getInstance(otherName.getValue());
				}
			}
		}
		return null;
	}

	public String getRealName() {
		return realName;
	}

	/**
	 * @return the first user info's VID, or null
	 */
	public ASN1Sequence getVID() {
		return vid;
	}
}
