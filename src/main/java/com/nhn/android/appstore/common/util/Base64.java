package com.nhn.android.appstore.common.util;

/**
 * Base64 디코더. android.util.Base64 를 쓰며, 잘못된 입력은 Base64DecoderException 으로 알린다.
 */
public class Base64 {

	private Base64() {
	}

	public static byte[] decode(String source) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException("Base64 decoding failed : " + source, e);
		}
	}
}
