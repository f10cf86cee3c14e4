/*
 * Builds and sends three login requests: a login check, a secure-id request and a secret-id list
 * request. Each runs either blocking, returning the ResponseData, or non-blocking, handing the
 * result to a callback and returning null. KeyStorage keeps the times of the last login check and
 * last list fetch in seconds. The login check sends both the previous and the current time, and
 * the list request is throttled by its stored time. On an exception, non-blocking calls also
 * report to callback.onException, and the returned data is marked EXCEPTION_FAIL with the message.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.widget.Toast;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.util.DeviceAppInfo;

import java.util.List;

public class SecureIdRequest extends NetworkRequestBase {
    public static ResponseData requestLoginCheck(Context context, String userId, boolean isBlockingCall, String refreshReason, CommonConnectionCallback callback) {
        long lastLoginCheck;
        ResponseData res = new ResponseData();
        KeyStorage keyStorage = new KeyStorage(context);
        try {
            LoginUrlQuery urlQuery = new LoginUrlQuery(context);
            lastLoginCheck = keyStorage.getLoginCheckTime();
            long currentTime = System.currentTimeMillis() / 1000;
            String loginCheckUrl = urlQuery.buildLoginCheckUrl(lastLoginCheck, currentTime, refreshReason);
            // The new check time is stored before sending, so it counts even if the send throws.
            keyStorage.saveLoginCheckTime(currentTime);
            if (isBlockingCall) {
                res = sendRequest(context, loginCheckUrl, userId, null);
            } else {
                sendRequest(context, loginCheckUrl, userId, null, callback);
                // Non-blocking callers get null on success and must wait for the callback.
                res = null;
            }
        } catch (Exception e) {
            if (!isBlockingCall) {
                callback.onException(e);
            }
            res.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : " + e.getMessage());
        }
        return res;
    }

    public ResponseData requestSecureId(Context context, int mode, boolean isBlockingCall, CommonConnectionCallback callback) {
        ResponseData res = null;
        // innerres is used only on failure. A blocking success returns sendRequest's result, and a
        // non-blocking success returns null.
        ResponseData innerres = new ResponseData();
        try {
            String secureidUrl = new OtpRequestBuilder(context).build(mode, DeviceAppInfo.getCorrectedTimestamp(context));
            if (!isBlockingCall) {
                sendRequest(context, secureidUrl, null, null, callback);
            } else {
                res = sendRequest(context, secureidUrl, null, null);
            }
        } catch (Exception e) {
            if (!isBlockingCall) {
                callback.onException(e);
            }
            innerres.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : " + e.getMessage());
            res = innerres;
        }
        return res;
    }

    public ResponseData requestSecretIdList(Context context, List<String> idTypeList, boolean isBlockingCall, final SecretIdListCallback callback) {
        ResponseData res = new ResponseData();
        KeyStorage keyStorage = new KeyStorage(context);
        long currentTime = System.currentTimeMillis() / 1000;
        long lastSecureIdTime = keyStorage.getSecureIdTime();
        // refresh at most every 30 minutes (every 30 seconds with verbose logging)
        if (!LoginConfig.verboseLogging) {
            // Example: last fetch at 1000 s and now at 2500 s gives 2800 > 2500, so null is
            // returned and the callback is never told.
            if (lastSecureIdTime + 1800 > currentTime) {
                return null;
            }
        } else if (lastSecureIdTime + 30 > currentTime) {
            // In verbose mode each throttle decision is also shown as a toast with the elapsed
            // seconds.
            Toast.makeText(context, "secureid 갱신안함 " + (currentTime - lastSecureIdTime) + "초밖에 안되서 (운영30초, 리얼은 30분)", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            Toast.makeText(context, "secureid 갱신!! " + (currentTime - lastSecureIdTime) + "초 지났음 (운영30초, 리얼은 30분)", Toast.LENGTH_SHORT).show();
        }
        // The callback is told about the ID types before the URL is built, even if building then
        // fails.
        callback.onIdListRequest(idTypeList);
        try {
            LoginUrlQuery urlQuery = new LoginUrlQuery(context);
            String secretIdUrl = urlQuery.buildSecretIdListUrl(idTypeList);
            // Stored before sending, so a failed send still starts a new throttle window.
            keyStorage.saveSecureIdTime(currentTime);
            if (!isBlockingCall) {
                sendRequest(context, secretIdUrl, null, null, callback, true);
                return null;
            } else {
                res = sendRequest(context, secretIdUrl, null, null, true);
            }
        } catch (Exception e) {
            if (!isBlockingCall) {
                callback.onException(e);
            }
            // res is still the object created at the top here, since it is only reassigned after a
            // blocking send returns.
            res.setResultCode(ResponseData.ResponseDataStat.EXCEPTION_FAIL, "exception occurs : " + e.getMessage());
        }
        return res;
    }
}
