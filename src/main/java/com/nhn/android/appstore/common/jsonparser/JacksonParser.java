package com.nhn.android.appstore.common.jsonparser;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Jackson ObjectMapper 기반의 JsonParser. ObjectMapper 는 설정 후 thread-safe 하므로 하나를 공유한다.
 */
public class JacksonParser implements JsonParser {

	private static final JacksonParser instance = new JacksonParser();

	private final ObjectMapper objectMapper;

	private JacksonParser() {
		objectMapper = new ObjectMapper();
		// The result beans list only the fields the app reads, so other fields in a response are
		// skipped rather than failing the whole parse.
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static JacksonParser getInstance() {
		return instance;
	}

	@Override
	public <T> T readValue(String content, Class<T> valueType) throws JsonParserException {
		try {
			return objectMapper.readValue(content, valueType);
		} catch (Exception e) {
			throw new JsonParserException("json 을 " + valueType.getName() + " 로 읽지 못했습니다. : " + content, e);
		}
	}

	@Override
	public <T> T readValue(String content, TypeReference<T> valueRef) throws JsonParserException {
		try {
			return objectMapper.readValue(content, valueRef);
		} catch (Exception e) {
			throw new JsonParserException("json 을 " + valueRef.getType() + " 로 읽지 못했습니다. : " + content, e);
		}
	}

	@Override
	public String writeValueAsString(Object value) throws JsonParserException {
		try {
			return objectMapper.writeValueAsString(value);
		} catch (Exception e) {
			throw new JsonParserException("json 문자열로 변환하지 못했습니다. : " + value, e);
		}
	}

	/**
	 * Converts an already parsed node, such as one field of a response, to the given type.
	 */
	public <T> T convertValue(JsonNode node, TypeReference<T> valueRef) throws JsonParserException {
		try {
			return objectMapper.<T> convertValue(node, valueRef);
		} catch (Exception e) {
			throw new JsonParserException("json node 를 " + valueRef.getType() + " 로 변환하지 못했습니다. : " + node, e);
		}
	}
}
