package com.nhn.android.network;

/**
 * HttpSession 의 결과와 진행 상황을 받는 콜백.
 * code 는 HTTP 상태 코드 등이고, data 는 HttpMessage, 문자열 또는 null 이다.
 */
public interface HttpSessionHandler {
	void onResult(int code, Object data);

	void onProgress(int code, Object data);
}
