package com.nhn.android.appstore.common.util;

/**
 * Base64.decode 가 올바르지 않은 입력을 만났을 때 던진다.
 */
public class Base64DecoderException extends Exception {

	private static final long serialVersionUID = -4395216830715372163L;

	public Base64DecoderException(String message, Throwable cause) {
		super(message, cause);
	}
}
