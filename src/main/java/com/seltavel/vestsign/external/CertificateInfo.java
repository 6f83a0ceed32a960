/*
 * Wraps one parsed SGCertificate and presents its fields in forms callers can use directly:
 * serials as hex or decimal, dates in a given pattern, single DN attributes picked by short name,
 * DN strings with their backslash escapes removed, the user notice of the first certificate
 * policy, a usage label looked up by policy OID, and a real name from identify data in the subject
 * alternative name. Simple getters delegate straight to the wrapped certificate; the rest walk the
 * ASN.1 structure returned by getCertificate(). The byte and PEM constructors print a parse
 * failure and rethrow it, so no instance is built from bad input.
 */
package com.seltavel.vestsign.external;

import com.seltavel.javarose.standard.asn1.ASN1ObjectIdentifier;
import com.seltavel.javarose.standard.asn1.ASN1Sequence;
import com.seltavel.javarose.standard.asn1.DERBMPString;
import com.seltavel.javarose.standard.asn1.kisa.KISAObjectIdentifiers;
import com.seltavel.javarose.standard.asn1.kisa.SGIdentifyData;
import com.seltavel.javarose.standard.asn1.pkcs.ContentInfo;
import com.seltavel.javarose.standard.asn1.x500.RDN;
import com.seltavel.javarose.standard.asn1.x500.X500Name;
import com.seltavel.javarose.standard.asn1.x500.style.BCStyle;
import com.seltavel.javarose.standard.asn1.x500.style.IETFUtils;
import com.seltavel.javarose.standard.asn1.x509.AlgorithmIdentifier;
import com.seltavel.javarose.standard.asn1.x509.CertificatePolicies;
import com.seltavel.javarose.standard.asn1.x509.GeneralName;
import com.seltavel.javarose.standard.asn1.x509.PolicyInformation;
import com.seltavel.javarose.standard.asn1.x509.PolicyQualifierId;
import com.seltavel.javarose.standard.asn1.x509.PolicyQualifierInfo;
import com.seltavel.javarose.standard.asn1.x509.X509CertificateStructure;
import com.seltavel.javarose.standard.asn1.x509.X509Extension;
import com.seltavel.javarose.standard.asn1.x509.X509Extensions;
import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.vestsign.external.usage.Usage;

import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CertificateInfo {
	
	/**
	 * Package-private and read by every getter; the SGCertificate constructor stores whatever it
	 * is given.
	 */
	SGCertificate cert = null;
	
	public CertificateInfo(byte[] bCert) throws IOException {
		try {
			this.cert = new SGCertificate(bCert);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public CertificateInfo(String certPem) throws IOException {
		try {
			this.cert = new SGCertificate(certPem);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public CertificateInfo(SGCertificate cert) {
		this.cert = cert;
	}
	
	public int getVersion() {
		return this.cert.getVersion();
	}
	
	public BigInteger getSerial() {
		return this.cert.getSerial();
	}
	
	
	/**
	 * Hex of the serial's two's-complement bytes with at most one leading '0' character removed,
	 * e.g. serial 5 encodes as "05" and returns "5", while serial 0x15 stays "15".
	 */
	public String getSerialToHex() {
		byte[] tmp = this.cert.getSerial().toByteArray();
		String ret = new String(SGHex.encode(tmp));
		
		if (ret.startsWith("0")) {
			ret = ret.substring(1);
		}
		return ret;
	}

	public String getSerialToString() {
		return this.cert.getSerial().toString(10);
	}

	public String getSignatureAlgorithm() {
		return this.cert.getSignatureAlgorithm();
	}
	
	public AlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return this.cert.getSignatureAlgorithmIdentifier();
	}
	
	public byte[] getSignature() {
		return this.cert.getSignature();
	}
	
    /**
     * 발급자 DN을 추출
     */
	public String getIssuer() {
		return this.cert.getIssuer();
	}
	
	/**
	 * Returns the first occurrence of the attribute; see extractEntryName for accepted names and
	 * null results.
	 */
	public String getIssuer(String entryName) {
		return getIssuer(entryName, 0);
	}
	
	public String getIssuer(String entryName, int index) {
		
		String ret = null;
		
		X509CertificateStructure x509Cert = this.cert.getCertificate();
		X500Name issuerDN = x509Cert.getIssuer();
		
		ret = extractEntryName(issuerDN, entryName, index);
		
		return ret;
	}
	
	public Date getStartDate() {
		return this.cert.getStartDate();
	}
	
	/**
	 * format is a SimpleDateFormat pattern such as "yyyyMMdd", applied in the JVM's default time
	 * zone; an invalid pattern throws IllegalArgumentException.
	 */
	public String getStartDate(String format) {
		Date startDate = this.cert.getStartDate();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String strDate = dateFormat.format(startDate);
		
		return strDate;
	}
	
	public Date getEndDate() {
		return this.cert.getEndDate();
	}
	
	public String getEndDate(String format) {
		Date endDate = this.cert.getEndDate();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		String strDate = dateFormat.format(endDate);
		
		return strDate;
	}
	
	public String getSubject() {
		return this.cert.getSubject();
	}
	
	/**
	 * Removes DN backslash escapes so values read as plain text, e.g. "CN=a\,b" becomes "CN=a,b".
	 * The leading and trailing patterns only act at the start and end of the whole string, not of
	 * each value. After this, an unescaped comma inside a value looks the same as an RDN
	 * separator, so the result should not be parsed back as a DN.
	 */
	public String getSubjectExt() {
		String subject = this.cert.getSubject();
		
		return subject.replaceAll("^(\\\\)( |#)", "$2").replaceAll("(\\\\)(\\$|,|\\+|\"|<|>|;|\\\\)", "$2").replaceAll("(\\\\)( |#)$", "$2");
	}
	
	public String getSubject(String entryName) {
		return getSubject(entryName, 0);
	}
	
	public String getSubjectExt(String entryName) {
		return getSubjectExt(entryName, 0);
	}
	
	public String getSubject(String entryName, int index) {
		
		String ret = null;
		
		X509CertificateStructure x509Cert = this.cert.getCertificate();
		X500Name subjectDN = x509Cert.getSubject();
		
		ret = extractEntryName(subjectDN, entryName, index);
		return ret;
	}
	
    /**
     * Applies the same three unescaping replacements as getSubjectExt() to one attribute value; a
     * missing value gives null instead of throwing.
     */
    public String getSubjectExt(String entryName, int index) {
		
		String ret = null;
		
		X509CertificateStructure x509Cert = this.cert.getCertificate();
		X500Name subjectDN = x509Cert.getSubject();
		
		ret = extractEntryName(subjectDN, entryName, index);
		
		if (ret == null) {
			return null;
		}
		
		return ret.replaceAll("^(\\\\)( |#)", "$2").replaceAll("(\\\\)(\\$|,|\\+|\"|<|>|;|\\\\)", "$2").replaceAll("(\\\\)( |#)$", "$2");
	}
	
	/**
	 * Accepts only the exact lowercase names cn, ou, o, l, e and c; any other name returns null.
	 * index selects among the RDNs that carry that attribute, in DN order, and only the first
	 * value of a multi-valued RDN is read. An index past the end throws inside the try and becomes
	 * null, as does any other lookup failure.
	 */
	private String extractEntryName(X500Name dn, String entryName, int index) {
		
		ASN1ObjectIdentifier oid = null;
		
		if (entryName.equals("cn")) {
			oid = BCStyle.CN;
		} else if (entryName.equals("ou")) {
			oid = BCStyle.OU;
		} else if (entryName.equals("o")) {
			oid = BCStyle.O;
		} else if (entryName.equals("l")) {
			oid = BCStyle.L;
		} else if (entryName.equals("e")) {
			oid = BCStyle.E;
		} else if (entryName.equals("c")) {
			oid = BCStyle.C;
		} else {
			return null;
		}
		
		String ret = null;
		
		try {
			RDN rdn = dn.getRDNs(oid)[index];
			ret = IETFUtils.valueToString(rdn.getFirst().getValue());
		} catch (Exception e) {
			return null;
		}
		
		return ret;
	}
	
   public byte[] getPublicKey() {
        return this.cert.getPublicKey();
    }

   public String getPublicKeyAlgorithm() {
       return this.cert.getPublicKeyAlgorithm();
    }
   
   public byte[] getAuthorityKeyIdentifier() {
       return this.cert.getAuthorityKeyIdentifier();
   }

   public byte[] getSubjectKeyIdentifier() {
       return this.cert.getSubjectKeyIdentifier();
   }
   
   public byte[] getKeyUsage() {
       return this.cert.getKeyUsage();
    }

   public String getPolicyIdentifier() {
       return this.cert.getPolicyIdentifier();
   }
   
   /**
    * Returns "" when the certificate-policies extension or its policy list is absent.
    */
   public String getUserNotice() {
	   X509CertificateStructure x509Cert = this.cert.getCertificate();
	   X509Extension extension = x509Cert.getTBSCertificate().getExtensions().getExtension(X509Extensions.CertificatePolicies);
	   
	   if (extension == null) return "";
	   
	   ASN1Sequence sequence = (ASN1Sequence)extension.getParsedValue();
	   CertificatePolicies certPolicys = CertificatePolicies.getInstance(sequence);
	   PolicyInformation[] policyInfo = certPolicys.getPolicyInformation();
	   
	   if (policyInfo.length <= 0) {
		   return "";
	   }
			   
	   String ret = "";
	   
	   // Only the first policy is examined; qualifiers of later policies are ignored.
	   ASN1Sequence qualifiers = ASN1Sequence.getInstance(policyInfo[0].getPolicyQualifiers());
	   
	   int seqSize = qualifiers.size();

	   
	   for (int i = 0; i < seqSize; i++) {
		   PolicyQualifierInfo qualifierInfo = PolicyQualifierInfo.getInstance(qualifiers.getObjectAt(i));
		   
		   // If several user-notice qualifiers exist, the last one read overwrites the earlier
		   // ones; the first element of the notice is cast to a BMPString.
		   if(qualifierInfo.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_unotice)) {
			   ASN1Sequence seqQualifierInfo = ASN1Sequence.getInstance(qualifierInfo.getQualifier());
			   
			   DERBMPString bmpStr = (DERBMPString) DERBMPString.getInstance(seqQualifierInfo.getObjectAt(0));
			   
			   ret = 	bmpStr.toString();
		   }
		   
	   }
	   
	   return ret;
   }
   
	/**
	 * Builds an OID from the certificate's policy identifier string and returns the label of the
	 * first configured usage with an equal OID, or null when none matches.
	 */
	public String getUsage() {
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(
				this.cert.getPolicyIdentifier());

		ArrayList<Usage> usages = VSCertificateUsage.getInstance().getUsages();

		for (Usage usage : usages) {
			if (usage.getOid().equals(oid)) {
				return usage.getUsage();
			}
		}

		return null;
	}

	/**
	 * Uses the same lookup as getUsage(); an unlisted policy OID gives false.
	 */
	public boolean isCorporationUsage() {
		ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(
				this.cert.getPolicyIdentifier());

		ArrayList<Usage> usages = VSCertificateUsage.getInstance().getUsages();

		for (Usage usage : usages) {
			if (usage.getOid().equals(oid)) {
				return usage.getCorporation();
			}
		}

		return false;
	}
   
   public String getSubjectAlternativeName() {
	   return this.cert.getSubjectAlternativeName().toString();
   }

   /**
    * Applies the same unescaping as getSubjectExt() to the whole alternative-name text.
    */
   public String getSubjectAlternativeNameExt() {
	   String subject = this.cert.getSubjectAlternativeName().toString();
		
		return subject.replaceAll("^(\\\\)( |#)", "$2").replaceAll("(\\\\)(\\$|,|\\+|\"|<|>|;|\\\\)", "$2").replaceAll("(\\\\)( |#)$", "$2");
   }
   
   public String getCRLDistPoint() {
	   return this.cert.getCRLDistPoint();
   }
   
   public String getOCSPUrl() {
	   return this.cert.getOCSPUrl();
   }
   
   public SGCertificate getCertificate() {
	   return this.cert;
   }
   
   public String getCertificateToPEM() {
	   return this.cert.getCertificateToPEM();
   }
 
   
   /**
    * Scans the alternative names for an otherName entry (tag 0) whose ContentInfo type is KISA
    * identify data and stops at the first such entry. Returns "" when no entry matches or when the
    * entry has no real name.
    */
   public String getRealName() {
	   
	   String name = "";
	   
	   SGIdentifyData identifyData = null;
	   
	   GeneralName[] names = cert.getSubjectAlternativeName().getNames();
	   
	   for (GeneralName gName : names) {
		  //특별 주체 식별 정보
		  if(gName.getTagNo() == 0) {
			  ContentInfo contentInfo = ContentInfo.getInstance(gName.getName());
			  //KISA 식별정보
			  if(contentInfo.getContentType().equals(KISAObjectIdentifiers.id_kisa_identifyData)) {
				  identifyData = SGIdentifyData.getInstance(contentInfo.getContent());
				  break;
			  }
		  }
	   }
	   
	   if(identifyData == null) {
		   return name;
	   }
	   
	   Object realName = null;
	   
	   realName = identifyData.getRealName();
	   
	   if(realName != null) {
		   name = realName.toString();
	   }
	   
	   return name;
   }

}
