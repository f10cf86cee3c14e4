/*
 * Stand-in for the sign-in library's id request helper, which can't be had here: finishes a web
 * sign-in by asking the accounts server, and asks it to drop an id's sign-in. There is no accounts
 * server here, so the device sign-in does not depend on either.
 */
package com.nhn.android.login.proguard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.data.ResponseData;

/**
 * 웹 로그인 완료 요청과 아이디 삭제 요청.
 */
public class IdDeleteHelper {

    /**
     * Svctype sent with the delete (logout) request.
     */
    private static final String SVCTYPE = "0";

    /**
     * Requests the page a web sign-in ended on. When the answer sets a session cookie, the id is
     * signed in with it; otherwise the result fails with XML_PARSING_FAIL and carries the page.
     * The callback hears the start at once and the outcome on the main thread.
     */
    public static void requestLogin(final Activity activity, final String url, final String id,
            final LoginType loginType, boolean isBlockingCall, final LoginCallback callback) {
        if (callback != null) {
            callback.onRequestStart(loginType, id);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable work = new Runnable() {
            @Override
            public void run() {
                ResponseData res = NetworkRequestBase.sendRequest(activity, url, id, null, true);
                final LoginResult result;
                if (res.mStat == ResponseData.ResponseDataStat.SUCCESS && res.mCookie != null
                        && res.mCookie.contains("NID_SES") && !TextUtils.isEmpty(id)) {
                    result = NLoginManager.loginOnDevice(activity, loginType, id, res.mCookie, false);
                } else {
                    result = LoginResult.fail(LoginResult.LoginResultType.XML_PARSING_FAIL, "", "");
                    result.mContent = res.mContent;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(loginType, id, result);
                        }
                    }
                });
            }
        };
        if (isBlockingCall) {
            work.run();
        } else {
            DeferredActions.getExecutor().execute(work);
        }
    }

    /**
     * Asks the server to end the id's sign-in (a logout request with its cookies).
     *
     * @param withCookie sends the given cookies; otherwise the id's kept one, if any
     * @return the answer for a blocking call, null otherwise (the callback hears it)
     */
    public static ResponseData sendDeleteRequest(Context context, String cookies, String id, boolean isBlockingCall,
            boolean withCookie, StatisticsInfo info, CommonConnectionCallback callback) {
        String url = new LoginUrlQuery(context).buildLogoutUrl(SVCTYPE, info);
        String cookie = withCookie ? cookies : AddIdPolicy.getIdData(id);
        if (isBlockingCall) {
            return NetworkRequestBase.sendRequest(context, url, id, cookie);
        }
        NetworkRequestBase.sendRequest(context, url, id, cookie, callback != null ? callback
                : new CommonConnectionCallback());
        return null;
    }
}
