/*
 * Lists the app-side error kinds. Each one has an ERA code, a user-facing message and a broader V2
 * category that the integer-coded error scheme uses. A static map lets callers find a kind by its
 * code, and toJSONString gives the code/message pair that NIAPAppException stores as its error
 * text. Many different kinds share one V2 category: for example, API_EXECUTE, DATA_PARSE,
 * BILL_FAIL, LOGIN_FAILED and UNKNOWN all map to PURCHASE_PROCESS_NOT_WORKED.
 */
package com.nhn.android.appstore.iap.error;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * iap sdk request 처리 중 발생할 수 있는 에러 type 리스트.
 * 
 */
public enum NIAPAppErrorType {

	NOT_SUPPORTED_API("ERA001", "지원하지 않는 API 입니다.", NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS),
	API_EXECUTE("ERA002", "앱스토어 API 처리 중 오류가 발생하였습니다.", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED),
	DATA_PARSE("ERA003", "데이터 변환 중에 오류가 발생하였습니다.", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED),
	BILL_FAIL("ERA005", "결제 진행중에 오류가 발생하였습니다.", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED),
	NETWORK("ERA006", "네트워크 오류가 발생하였습니다.", NIAPErrorTypeV2.NETWORK_ERROR),
	LOGIN_FAILED("ERA007", "로그인 정보가 없습니다.", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED),
	LOGIN_CANCELED("ERA008", "사용자가 로그인을 취소 하였습니다.", NIAPErrorTypeV2.USER_CANCELED),
	ITEM_ALREADY_OWNED("ERA009", "이미 해당 상품을 소유하고 있습니다.", NIAPErrorTypeV2.PRODUCT_ALREADY_OWNED),
	USER_CANCELED("ERA010", "유저가 결제를 취소하였습니다.", NIAPErrorTypeV2.USER_CANCELED),
	USER_WRONG_PURCHASE("ERA011", "유저의 결제 정보 처리중 오류가 발생하였습니다.", NIAPErrorTypeV2.USER_WRONG_PURCHASE),
	INVALID_ARGUMENT("ERA012", "입력 파라메터가 잘못되었습니다.", NIAPErrorTypeV2.DEVELOPER_ILLEGAL_PARAMETERS),
	ITEM_NOT_OWNED("ERA013", "해당 상품을 소유하고 있지 않습니다.", NIAPErrorTypeV2.PRODUCT_NOT_OWNED),
	NON_EXISTENT_PRODUCT("ERA014", "존재하지 않는 상품입니다.", NIAPErrorTypeV2.NON_EXISTENT_PRODUCT),
	NON_EXISTENT_PURCHASE("ERA015", "구매 내역이 존재하지 않습니다.", NIAPErrorTypeV2.NON_EXISTENT_PURCHASE),
	NOT_FOUND_APP("ERA016", "등록된 앱이 아닙니다.", NIAPErrorTypeV2.NOT_FOUND_APP),
	NOT_SUPPORTED_PRODOCT_TYPE_V2("ERA017", "V2에서 지원되는 상품 타입이 아닙니다.", NIAPErrorTypeV2.NOT_SUPPORTED_PRODOCT_TYPE_V2),
	ALREADY_CONSUMED_V2("ERA018", "V2에서 지원되는 상품 타입이 아닙니다.", NIAPErrorTypeV2.ALREADY_CONSUMED),
	
	/**
	 * NIAPAppException uses UNKNOWN when it is given only a free-text message.
	 */
	UNKNOWN("ERA999", "알 수 없는 오류가 발생하였습니다.", NIAPErrorTypeV2.PURCHASE_PROCESS_NOT_WORKED);

	/**
	 * Built once from values() and keyed by ERA code.
	 */
	private static final Map<String, NIAPAppErrorType> NIAP_APP_ERROR_TYPE;

	static {
		NIAP_APP_ERROR_TYPE = new HashMap<String, NIAPAppErrorType>();

		for (NIAPAppErrorType obj : NIAPAppErrorType.values()) {
			NIAP_APP_ERROR_TYPE.put(obj.getCode(), obj);
		}
	}

	String code;
	String desc;
	/**
	 * Lets one app error be reported as a numeric V2 code: USER_CANCELED goes to
	 * NIAPErrorTypeV2.USER_CANCELED, whose v2Code is 1.
	 */
	NIAPErrorTypeV2 v2ErrorType;
	
	NIAPAppErrorType(String code, String desc, NIAPErrorTypeV2 v2ErrorType) {
		this.code = code;
		this.desc = desc;
		this.v2ErrorType = v2ErrorType;
	}

	public String getCode() {
		return code;
	}
	public String getDesc() {
		return desc;
	}
	public NIAPErrorTypeV2 getV2ErrorType() {
		return v2ErrorType;
	}

	/**
	 * Returns null for codes that are not listed, for example "ERA004", so callers must check for
	 * null.
	 */
	public static NIAPAppErrorType getObjFromCode(String code) {
		return NIAP_APP_ERROR_TYPE.get(code);
	}
	
	/**
	 * Gives text such as {"code":"ERA014","message":"존재하지 않는 상품입니다."}. The put calls use only
	 * non-null string keys and values. If a JSONException is thrown anyway, whatever was already
	 * put is kept.
	 */
	public String toJSONString() {
		JSONObject errorResult = new JSONObject();
		try {
			errorResult.put("code", this.getCode());
			errorResult.put("message", this.getDesc());
		} catch (JSONException e) {
			
		}
		return errorResult.toString();
	}
}
