/*
 * Declares a typed JSON reader and writer: parse a string into a class or generic type reference,
 * or serialize an object, with failures as JsonParserException.
 */
package com.nhn.android.appstore.common.jsonparser;

import org.codehaus.jackson.type.TypeReference;

/**
 * type safe한 json parser를 제공하는 interface
 * 
 */
public interface JsonParser {
	<T> T readValue(String content, Class<T> valueType)
			throws JsonParserException;

	public <T> T readValue(String content, TypeReference<T> valueRef)
			throws JsonParserException;

	String writeValueAsString(Object value) throws JsonParserException;
}
