/*
 * Setters fill the RADataObject that build returns.
 */
package com.seltavel.ra.client.message.builder;

import com.seltavel.ra.client.message.RADataObject;

/**
 * Stand-in for the maker's RA certificate validation request builder.
 */
public class CheckCertValidationBuilder {

	private RADataObject request = new RADataObject();

	public void setOperatorID(String operatorId) {
		request.set("operatorID", operatorId);
	}

	public void setCertPEM(String certPem) {
		request.set("certPEM", certPem);
	}

	public RADataObject build() {
		return request;
	}
}
