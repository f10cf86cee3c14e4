/*
 * Failed API result. It carries a failure-type code plus the HTTP status, message, throwable,
 * causes text and the ApiDefine involved. A static table maps codes to short descriptions used by
 * ResultHandler's failure log.
 */
package com.nhn.android.appstore.common.api.result;

import android.util.SparseArray;

import com.nhn.android.appstore.common.api.define.ApiDefine;

public class ApiFailure extends ApiResult {

    public static final int FAIL_API_ERROR = 0;
    public static final int FAIL_HTTP_CODE_ERROR = 603;
    public static final int FAIL_NETWORK_OPERATING_ERROR = 602;
    public static final int FAIL_NETWORK_UNAVAILABLE = 601;
    public static final int FAIL_APPLICATION_ERROR = 605;
    public static final int FAIL_ILLEGAL_RESPONSE_BODY_ERROR = 604;
    public static final int FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN_START_AUTOLOGIN_AND_RETRY_API = 606;
    public static final int FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN = 607;
    public static final int FAIL_RECOGNIZE_API_RESULT = 610;
    public static final int CALL_API_SUCCESS_WITH_ERROR_RESULT = 611;

    public static final int FAIL_TYPE_ERROR_REPORT_REQUIRED = 500;

    public static final int FAIL_LOGIN_SESSION_EXPIRED = 401;

    /**
     * Not every constant is registered here. FAIL_RECOGNIZE_API_RESULT (610),
     * FAIL_TYPE_ERROR_REPORT_REQUIRED (500) and FAIL_LOGIN_SESSION_EXPIRED (401) have no entry.
     */
    private static SparseArray<String> errorDescription = new SparseArray<String>();

    static {
        errorDescription.put(FAIL_API_ERROR, "api response code is not 200");
        errorDescription.put(FAIL_HTTP_CODE_ERROR, "http response code is not 200");
        errorDescription.put(FAIL_NETWORK_OPERATING_ERROR, "networking error");
        errorDescription.put(FAIL_NETWORK_UNAVAILABLE, "network unavailable");
        errorDescription.put(FAIL_APPLICATION_ERROR, "unspecified error");
        errorDescription.put(FAIL_ILLEGAL_RESPONSE_BODY_ERROR, "illegal response body.");
        errorDescription.put(FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN_START_AUTOLOGIN_AND_RETRY_API, "this api essentially need logged-in status, so start autologin and retry execute api");
        errorDescription.put(FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN, "need logged in status");
        errorDescription.put(CALL_API_SUCCESS_WITH_ERROR_RESULT, "call success but api result got error!");
    }

    public static String getFailTypeName(int failType) {
        // Looks the code up in the table and falls back to "UNKNOWN CODE". For example, 601 gives
        // "network unavailable", while 610 gives "UNKNOWN CODE".
        return errorDescription.get(failType, "UNKNOWN CODE");
    }

    /**
     * -1 means no HTTP code was recorded; the failure log prints the code only when it is above 0.
     */
    public int httpCode = -1;
    public String httpMessage;
    public Throwable errorThrowable;
    public String errorCauses;
    public ApiDefine apiDefine = null;

    public int failType;

    /**
     * Only marks the result unsuccessful and stores the type; the remaining fields keep their
     * defaults until the caller fills them.
     */
    public ApiFailure(int failType) {
        this.isSuccess = false;
        this.failType = failType;
    }

}
