package com.nhn.android.appstore.iap.service.v2.response;

/**
 * 
 * API 응답을 위한 상수 값을 제공하는 클래스
 *
 */
public class NIAPResponseConstant {
    /**
     * Code that success responses put under RESULT_CODE_KEY.
     */
    public static final int RESULT_OK = 0;
}
