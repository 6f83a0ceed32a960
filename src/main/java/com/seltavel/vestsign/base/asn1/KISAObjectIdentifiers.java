/*
 * Declares twelve constant ASN.1 object identifiers, all under the arc 1.2.410.200004.1, for kcdsa
 * and kcdsa1 alone and combined with the digest named in each constant. As interface fields they
 * are implicitly public, static and final, and each is built once when the interface is
 * initialized, so callers can reference or compare them directly.
 */
package com.seltavel.vestsign.base.asn1;

import com.seltavel.javarose.standard.asn1.ASN1ObjectIdentifier;

/**
 * Each kcdsa1 variant has its own arc number (21, 22, 23, 37, 38, 41) beside the kcdsa one with
 * the same digest suffix (1, 8, 9, 26, 27, 40).
 */
public interface KISAObjectIdentifiers
{
	/** OID for signature algorithm */
	/** OID: 1.2.410.200004.1.1 */
	static final ASN1ObjectIdentifier		kcdsa			= new ASN1ObjectIdentifier("1.2.410.200004.1.1");

	/** OID: 1.2.410.200004.1.8 */
	static final ASN1ObjectIdentifier   kcdsaWithHAS160         = new ASN1ObjectIdentifier("1.2.410.200004.1.8");

	/** OID: 1.2.410.200004.1.9 */
	static final ASN1ObjectIdentifier   kcdsaWithSHA1           = new ASN1ObjectIdentifier("1.2.410.200004.1.9");

	/** OID: 1.2.410.200004.1.21 */
	static final ASN1ObjectIdentifier   kcdsa1                  = new ASN1ObjectIdentifier("1.2.410.200004.1.21");

	/** OID: 1.2.410.200004.1.22 */
	static final ASN1ObjectIdentifier   kcdsa1WithHAS160        = new ASN1ObjectIdentifier("1.2.410.200004.1.22");

	/** OID: 1.2.410.200004.1.23 */
	static final ASN1ObjectIdentifier   kcdsa1WithSHA1          = new ASN1ObjectIdentifier("1.2.410.200004.1.23");

	/** OID: 1.2.410.200004.1.26 */
	static final ASN1ObjectIdentifier   kcdsaWithFORK256        = new ASN1ObjectIdentifier("1.2.410.200004.1.26");

	/** OID: 1.2.410.200004.1.27 */
	static final ASN1ObjectIdentifier   kcdsaWithSHA256         = new ASN1ObjectIdentifier("1.2.410.200004.1.27");

	/** OID: 1.2.410.200004.1.37 */
	static final ASN1ObjectIdentifier   kcdsa1WithFORK256       = new ASN1ObjectIdentifier("1.2.410.200004.1.37");

	/** OID: 1.2.410.200004.1.38 */
	static final ASN1ObjectIdentifier   kcdsa1WithSHA256        = new ASN1ObjectIdentifier("1.2.410.200004.1.38");

	/** OID: 1.2.410.200004.1.40 */
	static final ASN1ObjectIdentifier   kcdsaWithSHA224         = new ASN1ObjectIdentifier("1.2.410.200004.1.40");

	/** OID: 1.2.410.200004.1.41 */
	static final ASN1ObjectIdentifier   kcdsa1WithSHA224        = new ASN1ObjectIdentifier("1.2.410.200004.1.41");
}
