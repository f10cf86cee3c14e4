/*
 * Turns a server ApiResult into a JSON code/message text, replacing the numeric code with an
 * ERV-prefixed group code.
 */
package com.nhn.android.appstore.iap.error;

import com.nhn.android.appstore.common.api.result.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NIAPServerError {
	
	private static final String SERVER_ERROR_PREFIX = "ERV0";
	
	public static String toJSONString(ApiResult result) {
		JSONObject errorResult = new JSONObject();
		try {
			errorResult.put("code", getGroupedCode(result.getCode()));
			errorResult.put("message", result.getMessage());
		} catch (JSONException e) {
			
		}
		return errorResult.toString();
	}
	
	/**
	 * Integer division groups codes by their hundreds. For example, 404 becomes 4, giving "ERV04",
	 * and 1203 becomes 12, giving "ERV012".
	 */
	private static String getGroupedCode(int code) {
		int groupedCode = code / 100;
		return (SERVER_ERROR_PREFIX + groupedCode);
	}

}
