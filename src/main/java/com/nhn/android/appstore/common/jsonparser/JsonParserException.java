/*
 * Checked exception for JSON parsing failures; each constructor also prints the exception's stack
 * trace as soon as it is created.
 */
package com.nhn.android.appstore.common.jsonparser;

public class JsonParserException extends Exception {
	private static final long serialVersionUID = 5396830342906644082L;

	public JsonParserException(String message, Throwable cause) {
		super(message, cause);
		printStackTrace();
	}

	public JsonParserException(String message) {
		super(message);
		printStackTrace();
	}
}
