/*
 * Lists the IAP response kinds, each with a code and a description. getObjFromCode finds a
 * constant by its code through a static map built from values() when the enum loads, in the same
 * way as the request types.
 */
package com.nhn.android.appstore.iap.code;

import java.util.HashMap;
import java.util.Map;

/**
 * 응답할 수 있는 type 리스트.
 */
public enum NIAPResultType {
    
    PAYMENT_SEQ_RESULT("RES001", "결제 일련번호"),
    PRODUCT_INFOS_RESULT("RES002", "아이템 정보"),
    PRODUCT_DETAIL_RESULT("RES003", "상품 상세"),
    PAYMENT_SUCCESS_RESULT("RES004", "결제 결과"),
    PAYMENT_CANCEL_RESULT("RES005", "결제 취소"),
    RECEIPT_RESULT("RES006", "결제 내역"),
    PAYMENT_INTENT_RESULT("RES007", "결제창 정보"),
    GET_LICENSES_RESULT("RES008", "권한 조회 결과"),
    ERROR_RESULT("RES009", "오류"),
    NAVER_ID_INFOS_RESULT("RES010", "네이버 아이디 정보"),
    APPSTORE_LOGGEDIN_RESULT("RES011","앱스토어 네이버 로그인 여부"),
    
    /**
     * Uses code RES777, which lies outside the sequential RES001–RES011 range and the RES999
     * fallback.
     */
    USE_ONLY_CALLBACK("RES777","callback처리"),
    
    
    UNKNOWN_RESULT("RES999", "알 수 없는 결과");

    /**
     * Keyed by code, so each lookup is a single map access. Codes are unique, so no entry
     * overwrites another.
     */
    private static final Map<String, NIAPResultType> NIAP_RESULT_TYPE;

    static {
        NIAP_RESULT_TYPE = new HashMap<String, NIAPResultType>();

        for (NIAPResultType obj : NIAPResultType.values()) {
            NIAP_RESULT_TYPE.put(obj.getCode(), obj);
        }
    }

    String code;
    String desc;

    NIAPResultType(String code, String desc) {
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
     * Gives null for a code that is not listed, for example "RES012"; it does not give
     * UNKNOWN_RESULT, so callers must handle null.
     */
    public static NIAPResultType getObjFromCode(String code) {
        return NIAP_RESULT_TYPE.get(code);
    }
    
}
