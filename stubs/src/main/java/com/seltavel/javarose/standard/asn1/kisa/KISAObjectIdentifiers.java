package com.seltavel.javarose.standard.asn1.kisa;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Stand-in for the maker's javarose KISAObjectIdentifiers. BouncyCastle's own
 * org.bouncycastle.asn1.kisa.KISAObjectIdentifiers is relocated onto this name, so this interface
 * replaces it in the shaded jar (see stubs/pom.xml) and keeps its SEED identifiers beside KISA's
 * identifyData.
 */
public interface KISAObjectIdentifiers {

	/** OID: 1.2.410.200004.1.4 */
	ASN1ObjectIdentifier id_seedCBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");

	/** OID: 1.2.410.200004.1.7 */
	ASN1ObjectIdentifier id_seedMAC = new ASN1ObjectIdentifier("1.2.410.200004.1.7");

	/** OID: 1.2.410.200004.1.15 */
	ASN1ObjectIdentifier pbeWithSHA1AndSEED_CBC = new ASN1ObjectIdentifier("1.2.410.200004.1.15");

	/** OID: 1.2.410.200004.7.1.1.1 */
	ASN1ObjectIdentifier id_npki_app_cmsSeed_wrap = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");

	/** OID: 1.2.840.113549.1.9.16.0.24 */
	ASN1ObjectIdentifier id_mod_cms_seed = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.0.24");

	/** KISA identifyData in the subject alternative name, OID: 1.2.410.200004.10.1.1 */
	ASN1ObjectIdentifier id_kisa_identifyData = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
}
