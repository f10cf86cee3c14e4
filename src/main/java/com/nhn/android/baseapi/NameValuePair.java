package com.nhn.android.baseapi;

/**
 * 이름과 값의 쌍 (json 노드 경로와 그 값 등)
 */
public class NameValuePair {
	public String mName;
	public String mValue;

	public NameValuePair(String name, String value) {
		mName = name;
		mValue = value;
	}
}
