/*
 * Checked exception for failures while loading the HMAC key or signing a URL, with an optional
 * cause.
 */
package com.nhn.android.appstore.common.security;

public class AppStoreSecurityException extends Exception {
	private static final long serialVersionUID = -772019069337214880L;

	public AppStoreSecurityException(String message) {
		super(message);
	}

	public AppStoreSecurityException(String message, Throwable e) {
		super(message, e);
	}
}
