/*
 * Lists the IAP request kinds, each with a short code and a description. getObjFromCode turns a
 * code back into its constant through a map built once when the class loads.
 */
package com.nhn.android.appstore.iap.code;

import java.util.HashMap;
import java.util.Map;

/**
 * request할 수 있는 type 리스트.
 */
public enum NIAPRequestType {

	REQUEST_PAYMENT_SEQ("REQ001", "결제 일련번호 발급 요청"),
	REQUEST_PRODUCT_INFOS("REQ002", "아이템 정보 조회"),
	REQUEST_PRODUCT_DETAIL("REQ003", "상품 상세 조회"),
	REQUEST_PAYMENT("REQ004", "결제 요청"),
	REQUEST_RECEIPT("REQ005", "결제 내역 확인"),
	REQUEST_NAVER_ID_INFOS("REQ006", "네이버 아이디 정보 확인"),
	REQUEST_GET_LICENSES("REQ007","아이템 권한 조회"),
	REQUEST_IS_LOGGEDIN("REQ008","유저의 앱스토어앱 로그인 여부 확인"),
	REQUEST_IS_SDK_V2("REQ200", "IAP SDK 2.0에서의 요청"),
	
	REQUEST_UNKNOWN("REQ999", "알 수 없는 요청");

	/**
	 * Filled from values() in the static block, keyed by each constant's code, and never changed
	 * after that.
	 */
	private static final Map<String, NIAPRequestType> NIAP_REQUEST_TYPE;

	static {
		NIAP_REQUEST_TYPE = new HashMap<String, NIAPRequestType>();

		for (NIAPRequestType obj : NIAPRequestType.values()) {
			NIAP_REQUEST_TYPE.put(obj.getCode(), obj);
		}
	}

	String code;
	String desc;

	NIAPRequestType(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Returns null, not REQUEST_UNKNOWN, for a code with no constant. For example, "REQ002" gives
	 * REQUEST_PRODUCT_INFOS and "REQ100" gives null.
	 */
	public static NIAPRequestType getObjFromCode(String code) {
		return NIAP_REQUEST_TYPE.get(code);
	}
}
