/*
 * Holds a usage entry: an object identifier, an organisation, a usage text and a corporation flag.
 * The OID string is turned into an ASN1ObjectIdentifier in the constructor and in setOid. toString
 * prints the four values joined by colons inside brackets.
 */
package com.seltavel.vestsign.external.usage;

import com.seltavel.javarose.standard.asn1.ASN1ObjectIdentifier;

public class Usage {
    private ASN1ObjectIdentifier oid = null;
    private String org = null;
    private String usage = null;
    private boolean corporation = false;
    
    public Usage(String oid, String org, String usage, boolean corporation) {
		super();
		this.oid = new ASN1ObjectIdentifier(oid);
		this.org = org;
		this.usage = usage;
		this.corporation = corporation;
	}
    
    public void setOid(String oid) {
		this.oid = new ASN1ObjectIdentifier(oid);
	}
    
    public void setUsage(String usage) {
		this.usage = usage;
	}
    
	public ASN1ObjectIdentifier getOid() {
		return oid;
	}
	public String getOrg() {
		return org;
	}
	public String getUsage() {
		return usage;
	}
	public boolean getCorporation() {
	    return corporation;
    }
	
	@Override
	public String toString() {
		return "["+oid+":"+org+":"+usage+":"+corporation+"]";
	}
	
}
