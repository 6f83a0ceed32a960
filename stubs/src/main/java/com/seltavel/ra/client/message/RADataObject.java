package com.seltavel.ra.client.message;

import java.util.HashMap;

/**
 * Stand-in for the maker's RA message: named fields.
 */
public class RADataObject {

	private HashMap<String, String> fields = new HashMap<String, String>();

	public void set(String name, String value) {
		fields.put(name, value);
	}

	public String get(String name) {
		return fields.get(name);
	}
}
