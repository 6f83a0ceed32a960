/*
 * Wraps the response's resultCode and resultMsg as a single Result in a list.
 */
package com.seltavel.ra.client.message.parser;

import com.seltavel.ra.client.message.RADataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's RA certificate validation response parser.
 */
public class CheckCertValidationParser {

	public static class Result {
		private String resultCode = null;
		private String resultMsg = null;

		Result(String resultCode, String resultMsg) {
			this.resultCode = resultCode;
			this.resultMsg = resultMsg;
		}

		public String getResultCode() {
			return resultCode;
		}

		public String getResultMsg() {
			return resultMsg;
		}
	}

	private List<Result> results = new ArrayList<Result>();

	public CheckCertValidationParser(RADataObject response) {
		results.add(new Result(response.get("resultCode"), response.get("resultMsg")));
	}

	public List<Result> getResult() {
		return results;
	}
}
