/*
 * An exception that carries the request kind that failed, an app error kind and a result string.
 * Each constructor fills the result string in its own way.
 */
package com.nhn.android.appstore.iap.error;

import com.nhn.android.appstore.iap.code.NIAPRequestType;

/**
 * NIAP 요청 시 발생할 수 있는 에러.
 */
public class NIAPAppException extends Exception {

	private static final long serialVersionUID = 5661396813763476519L;

	private NIAPAppErrorType errorType;
	private NIAPRequestType requestType;
	/**
	 * Holds one of three forms: a plain message, a description with the reason, or a JSON
	 * code/message text.
	 */
	private String errorResult;

	/**
	 * 임의로 만들어내는 error. request type은 REQUEST_UNKNOWN이 된다.
	 * 
	 * @param reason
	 *            에러 상세 정보
	 */
	public NIAPAppException(NIAPAppErrorType errorType, String reason) {
		requestType = NIAPRequestType.REQUEST_UNKNOWN;
		this.errorType = errorType;
		// For example, INVALID_ARGUMENT with the reason "price" gives "입력 파라메터가 잘못되었습니다. (price)".
		errorResult = errorType.getDesc() + " (" + reason + ")";
	}

	public NIAPAppException(NIAPRequestType requestType, NIAPAppErrorType resultErrorType) {
		this.requestType = requestType;
		this.errorType = resultErrorType;
		errorResult = resultErrorType.toJSONString();
	}

	/**
	 * The error kind is always UNKNOWN here, and the message is kept exactly as given.
	 */
	public NIAPAppException(NIAPRequestType requestType, String errorMessage) {
		this.requestType = requestType;
		this.errorType = NIAPAppErrorType.UNKNOWN;
		errorResult = errorMessage;
	}

	public NIAPRequestType getRequestType() {
		// A null requestType can only come from a caller passing null to a constructor; it is
		// reported as REQUEST_UNKNOWN.
		return (requestType == null) ? NIAPRequestType.REQUEST_UNKNOWN : requestType;
	}

	public String getErrorResult() {
		return errorResult;
	}

	public NIAPAppErrorType getErrorType() {
		return errorType;
	}

}
