/*
 * Recovers a string stored as Base64 text of numeric tokens separated by '|'. Each token is XORed
 * with the next value of a fixed-seed Random and kept as one character.
 */
package com.nhn.android.appstore.common.security;

import com.nhn.android.appstore.common.util.Base64;
import com.nhn.android.appstore.common.util.Base64DecoderException;

import java.util.Random;
import java.util.StringTokenizer;

public class ObfuscationUtil {

	private static final String DELIMITER = "|";
	
	public static String reverse(String text) {

		if (text == null) {
			return null;
		}
		
		String reverseText = null;
		
		try {
			reverseText = new String(Base64.decode(text));
		} catch (Base64DecoderException e) {
			throw new RuntimeException("error has occured to reverse text for obfucation!!", e);
		}
		
		StringTokenizer tokenizer = new StringTokenizer(reverseText, DELIMITER);
		StringBuilder builder = new StringBuilder();
		// A fixed seed makes every call produce the same value sequence, so the nth token is
		// always paired with the nth value.
		Random rand = new Random(20130214);
		
		while(tokenizer.hasMoreTokens()) {
			// A non-numeric token throws NumberFormatException, and the char cast keeps only the
			// low 16 bits of the XOR result.
			builder.append((char) (Integer.parseInt(tokenizer.nextToken()) ^ rand.nextInt()));
		}

		return builder.toString();
	}

}
