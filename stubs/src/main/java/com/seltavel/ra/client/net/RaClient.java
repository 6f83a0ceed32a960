package com.seltavel.ra.client.net;

import com.seltavel.javarose.standard.cert.SGCertificate;
import com.seltavel.ra.client.exception.RaException;
import com.seltavel.ra.client.message.RADataObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Stand-in for the maker's RA client. The RA server is not rebuilt: this client answers in process
 * from its properties file, "000" for a certificate whose hex serial is not in the comma-separated
 * "revoked" list and "101" for one that is.
 */
public class RaClient {

	private static String confFileName = "./properties/ra_client.properties";

	private ArrayList<BigInteger> revoked = new ArrayList<BigInteger>();

	private RaClient(Properties properties) {
		for (String serial : properties.getProperty("revoked", "").split(",")) {
			if (serial.trim().length() > 0) {
				revoked.add(new BigInteger(serial.trim(), 16));
			}
		}
	}

	public static void setConfFileName(String fileName) {
		confFileName = fileName;
	}

	public static RaClient getInstance() throws FileNotFoundException {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(confFileName);
		try {
			properties.load(in);
		} catch (IOException e) {
			throw new FileNotFoundException(confFileName + ": " + e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return new RaClient(properties);
	}

	public RADataObject execute(RADataObject request) throws RaException {
		SGCertificate cert = null;
		try {
			cert = new SGCertificate(request.get("certPEM"));
		} catch (Exception e) {
			throw new RaException(-1, "invalid certificate: " + e.getMessage());
		}
		RADataObject response = new RADataObject();
		if (revoked.contains(cert.getSerial())) {
			response.set("resultCode", "101");
			response.set("resultMsg", "revoked certificate");
		} else {
			response.set("resultCode", "000");
			response.set("resultMsg", "valid certificate");
		}
		return response;
	}
}
