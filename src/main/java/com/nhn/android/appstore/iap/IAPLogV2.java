/*
 * Formats one-line error messages for the in-app purchase code and writes them through NLogger.e
 * under one tag. Each line starts with a prefix marking a general, API or service error, then
 * gives the method or API, the current user id and the details, and ends with the extra parameters
 * joined by " ; ". The user id is read from LoginManager on every call, so it shows whoever is
 * logged in when the error is logged.
 */
package com.nhn.android.appstore.iap;

import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;

public class IAPLogV2 {
    private static final String IAP_V2_LOG_PREFIX = "[IAP_V2]";
    private static final String IAP_V2_API_LOG_PREFIX = "[IAP_V2_API]";
    private static final String IAP_V2_SERVICE_LOG_PREFIX = "[IAP_V2_SERVICE]";
    private static final String TAG = "NIAP/IAPLog";

    /**
     * When a Throwable is the third argument, Java picks this overload over the plain varargs one
     * because it is more specific, so the stack trace is logged.
     */
    public static void error(String method, String message, Throwable throwable, Object... parameters) {
        String errorMessage = getErrorMessage(IAP_V2_LOG_PREFIX, method, message, parameters);
        NLogger.e(TAG, errorMessage, throwable);
    }

    public static void error(String method, String message, Object... parameters) {
        String errorMessage = getErrorMessage(IAP_V2_LOG_PREFIX, method, message, parameters);
        NLogger.e(TAG, errorMessage);
    }

    public static void apiError(String method, String message, Object... parameters) {
        String errorMessage = getErrorMessage(IAP_V2_API_LOG_PREFIX, method, message, parameters);
        NLogger.e(TAG, errorMessage);
    }

    /**
     * Does not go through getErrorMessage: the id is labelled naverId, and failType, failCause and
     * responseBody take the place of a method and message.
     */
    public static void apiError(String api, int failType, String failCause, String responseBody, Object... parameters) {
        String naverId = getNaverId();
        String errorMessage = IAP_V2_API_LOG_PREFIX +
                " api : " + api +
                ", failType : " + failType +
                ", failCause : " + failCause +
                ", naverId : " + naverId +
                ", responseBody : " + responseBody +
                ", params : " + (parameters == null ? "" : TextUtils.join(" ; ", parameters));
        NLogger.e(TAG, errorMessage);
    }

    public static void serviceError(String serviceMethod, String message, Throwable throwable, Object... parameters) {
        String errorMessage = getErrorMessage(IAP_V2_SERVICE_LOG_PREFIX, serviceMethod, message, parameters);
        NLogger.e(TAG, errorMessage, throwable);
    }

    /**
     * Passing no varargs gives an empty array, which joins to an empty params field; the null
     * check only matters when a caller passes null explicitly.
     */
    private static String getErrorMessage(String prefix, String method, String message, Object[] parameters) {
        String naverId = getNaverId();
        String errorMessage = prefix +
                " method : " + method +
                ", userId : " + naverId +
                ", message : " + message +
                ", params : " + (parameters == null ? "" : TextUtils.join(" ; ", parameters));
        return errorMessage;
    }

    private static String getNaverId() {
        String naverId = LoginManager.getInstance().getNaverId();
        if (TextUtils.isEmpty(naverId)) {
            // A null or empty id is logged as the word logout.
            naverId = "logout";
        }
        return naverId;
    }
}
