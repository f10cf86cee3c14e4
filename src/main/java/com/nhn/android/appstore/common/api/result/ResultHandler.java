/*
 * Delivers API outcomes to the requestor's callback. With an Activity context, the callback is
 * posted through runOnUiThread; with any other context, it runs directly on the calling thread.
 * fail may also show a network-error dialog first and then always writes a multi-line failure
 * report. success only adds a trace line when a retry happened.
 */
package com.nhn.android.appstore.common.api.result;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.exception.ApiRunException;
import com.nhn.android.appstore.common.util.StringUtils;
import com.nhn.android.log.NLogger;

import java.util.List;

import org.apache.http.NameValuePair;

public class ResultHandler {

    private static final String TAG = "ResultHandler";
    private static final String TAG_TRACE = "ResultHandler.TRACE";

    public static void success(final ApiSuccess apiResult, final ApiRequestor apiRequestor,
            final Context context) {
        // Logs only when a try policy exists and more than one attempt was needed.
        if (apiRequestor.getOption().getTryPolicy() != null && apiRequestor.getOption().getTryPolicy().getTriedCount() > 1) {
            NLogger.i(TAG_TRACE, "Api(" + apiRequestor.getApiDefine().getUrl() + ") succeed by " + apiRequestor.getOption().getTryPolicy().getTriedCount() + " time(s) try ★★★");
        }

        // Non-Activity contexts, such as an application or service, receive the callback on the
        // current thread.
        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apiRequestor.getApiCallback().onSucceed(apiResult);
                }
            });
        } else {
            apiRequestor.getApiCallback().onSucceed(apiResult);
        }
    }

    public static void fail(final ApiFailure fail, final ApiRequestor apiRequestor,
            final Context context) {
        // 0 means no dialog. Only network-unavailable and the network, HTTP-code and illegal-body
        // failures map to a message resource.
        int dialogId = 0;
        switch (fail.failType) {
        case ApiFailure.FAIL_NETWORK_UNAVAILABLE:
            dialogId = R.string.nw_fail_dialog_message;
            break;
        case ApiFailure.FAIL_NETWORK_OPERATING_ERROR:
        case ApiFailure.FAIL_HTTP_CODE_ERROR:
        case ApiFailure.FAIL_ILLEGAL_RESPONSE_BODY_ERROR:
            dialogId = R.string.dialog_network_error;
            break;
        }
        // A dialog also needs the option to allow it and an Activity context. For example,
        // FAIL_API_ERROR (0) keeps dialogId 0, so no dialog is shown.
        if (dialogId > 0 && apiRequestor.getOption().isAllowNetworkErrorDialog() && context instanceof Activity) {
            final Activity activity = (Activity) context;
            final int targetDialogId = dialogId;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Skips the dialog when the activity is already finishing.
                    if (!activity.isFinishing()) {
                        Bundle args = null;
                        // The string resource id doubles as the dialog id for Activity.showDialog,
                        // so the activity's dialog creation has to recognize these ids.
                        activity.showDialog(targetDialogId, args);
                    }
                }
            });
        }

        // The dialog runnable is submitted before this one, so on the UI thread the dialog request
        // runs before onFailed.
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apiRequestor.getApiCallback().onFailed(fail);
                }
            });
        } else {
            apiRequestor.getApiCallback().onFailed(fail);
        }
        // Logging runs on the calling thread and can finish before a posted callback has run.
        failLog(fail, apiRequestor);

    }

    /**
     * True only for an Activity whose window exists and reports itself active; any other context
     * gives false.
     */
    public static boolean isWindowVisible(Context context) {
        boolean result = false;

        if (context instanceof Activity) {

            Activity activity = (Activity) context;

            Window activityWindow = activity.getWindow();

            if (activityWindow != null) {
                result = activityWindow.isActive();
            }

        }

        return result;
    }

    private static void failLog(ApiFailure fail, ApiRequestor apiRequestor) {
        // Joins host and path directly, so the logged URL has no scheme.
        String requestUrl = apiRequestor.getApiDefine().getApiServer().getHost() + apiRequestor.getApiDefine().getUrl();
        StringBuffer sb = new StringBuffer();
        sb.append("\n.");
        // Shows the type code with its description and the attempt count, or "-" when there is no
        // try policy.
        sb.append("\n--- API Execution Failed. type : " + fail.failType + " (" + ApiFailure.getFailTypeName(fail.failType)
                + ") " + "tried count : " + (apiRequestor.getOption().getTryPolicy() != null ? String.valueOf(apiRequestor.getOption().getTryPolicy().getTriedCount()) : "-") + "\n");
        // Parameters are appended unencoded, and the string ends with a trailing "&".
        sb.append("| " + requestUrl + "?"
                + getParameterString(apiRequestor.getParams().getRequestParameter()) + "\n");
        if (fail.httpCode > 0)
            sb.append("| Response http Code : " + fail.httpCode + "\n");
        if (StringUtils.isNotEmpty(fail.httpMessage))
            sb.append("| Response Message : " + fail.httpMessage + "\n");
        if (fail.responseBody != null)
            sb.append("| result : " + fail.responseBody + "\n");

        // Throwable details are omitted when the error is an ApiRunException of type
        // FAIL_API_ERROR.
        if (fail.errorThrowable != null && !isApiCodeFail(fail.errorThrowable)) {
            if (StringUtils.isNotEmpty(fail.errorThrowable.getMessage()))
                sb.append("| error message : " + fail.errorThrowable.getMessage() + "\n");
            if (StringUtils.isNotEmpty(fail.errorCauses))
                sb.append("| error causes  : " + fail.errorCauses + "\n");
            sb.append(StringUtils.getStackTrace(fail.errorThrowable) + "\n");
        }

        // Picks the log level. Types above 500 are errors unless listed below, for example 604
        // (illegal body) is an error and 601 is a warning. Types up to 500, such as 0, are
        // warnings.
        if (fail.failType > 500) {
            switch (fail.failType) {
            case ApiFailure.FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN:
            case ApiFailure.FAIL_ESSENTIALLY_NEED_LOGGEDIN_BUT_NOT_LOGGED_IN_START_AUTOLOGIN_AND_RETRY_API:
            case ApiFailure.FAIL_NETWORK_OPERATING_ERROR:
            case ApiFailure.FAIL_NETWORK_UNAVAILABLE:
            case ApiFailure.FAIL_LOGIN_SESSION_EXPIRED:
                NLogger.w(TAG, sb.toString());
                break;
            default:
                NLogger.e(TAG, sb.toString());
            }
        } else {
            NLogger.w(TAG, sb.toString());
        }
    }

    /**
     * True only for an ApiRunException whose failure type is FAIL_API_ERROR.
     */
    private static boolean isApiCodeFail(Throwable errorThrowable) {
        boolean isApiRunError = errorThrowable instanceof ApiRunException;
        if (isApiRunError) {
            ApiRunException are = (ApiRunException) errorThrowable;
            if (are.getFailureType() == ApiFailure.FAIL_API_ERROR) {
                return true;
            }
        }

        return false;
    }

    /**
     * For pairs a=1 and b=2, this gives "a=1&b=2&"; an empty list gives "".
     */
    protected static String getParameterString(List<NameValuePair> requestParameter) {
        String log = "";
        for (NameValuePair pair : requestParameter) {
            log += pair.getName() + "=" + pair.getValue() + "&";
        }

        return log;
    }
}
