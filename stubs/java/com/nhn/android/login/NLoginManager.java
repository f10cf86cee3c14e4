/*
 * Stand-in for the sign-in library's NLoginManager, which can't be had here: there is no accounts
 * server, so the signed-in id and a cookie made on the device are kept in SharedPreferences (and
 * in the web views' cookie store), and sign-in and logout send the local broadcasts the app's
 * LoginManager listens to.
 */
package com.nhn.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AddIdPolicy;
import com.nhn.android.login.proguard.LoginCallback;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.NLoginGlobalSimpleSignInActivity;
import com.nhn.android.nstore.common.WebViewUrlUtils;

import java.security.SecureRandom;

/**
 * 로그인 상태 관리. All members are static; the state lives in the app's SharedPreferences.
 */
public class NLoginManager {
    private static final String TAG = "NLoginManager";

    public static final String ACTION_LOGIN_STARTED = "com.nhn.android.nid.login.started";
    public static final String ACTION_LOGIN_FINISHED = "com.nhn.android.nid.login.finished";
    public static final String ACTION_LOGOUT_STARTED = "com.nhn.android.nid.logout.started";
    public static final String ACTION_LOGOUT_FINISHED = "com.nhn.android.nid.logout.finished";

    private static final String PREF_NAME = "nlogin_manager";
    private static final String KEY_EFFECTIVE_ID = "effective_id";
    private static final String KEY_FULL_ID = "full_id";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_GROUP_ID = "group_id";

    private static Context appContext = null;
    private static volatile boolean busy = false;

    /**
     * Keeps the application context, so the static queries can read the kept sign-in. The library's
     * setup (DeferredActions.init) calls it, and so does every call that brings a Context.
     */
    public static synchronized void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * The application context given to init, or null before it.
     */
    public static synchronized Context getContext() {
        return appContext;
    }

    private static SharedPreferences prefs() {
        Context context = getContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getKept(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    /**
     * Signed in when both an id and a cookie are kept.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getKept(KEY_EFFECTIVE_ID)) && !TextUtils.isEmpty(getKept(KEY_COOKIE));
    }

    /**
     * True while a sign-in or logout is under way.
     */
    public static boolean isBusy() {
        return busy;
    }

    /**
     * The signed-in id, or "" when nobody is signed in (the app compares it with "").
     */
    public static String getEffectiveId() {
        return isLoggedIn() ? getKept(KEY_EFFECTIVE_ID) : "";
    }

    /**
     * The id as it was typed at sign-in (with any "@domain" part), or null when nobody is signed in.
     */
    public static String getNaverFullId() {
        return isLoggedIn() ? getKept(KEY_FULL_ID) : null;
    }

    /**
     * The sign-in cookie, or null when nobody is signed in.
     */
    public static String getCookie() {
        return isLoggedIn() ? getKept(KEY_COOKIE) : null;
    }

    /**
     * True when the signed-in id was kept as a group id. The device sign-in keeps personal ids,
     * so this is false unless a sign-in said otherwise.
     */
    public static boolean isGroupId() {
        SharedPreferences prefs = prefs();
        return isLoggedIn() && prefs != null && prefs.getBoolean(KEY_GROUP_ID, false);
    }

    /**
     * Puts each part of the sign-in cookie in the web views' cookie store, for the domain the app
     * reads it from and for the store's web host that the settings name, as the web pages expect.
     */
    private static void setWebCookies(String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String url : new String[] { "naver.com", WebViewUrlUtils.HTTP_HOST }) {
            for (String part : cookie.split(";")) {
                cookieManager.setCookie(url, part.trim());
            }
        }
    }

    private static Intent loginIntent(Context context, boolean normalOnly) {
        // The simple screen lists the ids kept on the device; with none kept the normal one opens.
        Class<?> screen = (!normalOnly && NLoginGlobalUIManager.isShowSimpleLogin(context))
                ? NLoginGlobalSimpleSignInActivity.class
                : NLoginGlobalNormalSignInActivity.class;
        return new Intent(context, screen);
    }

    public static void startLoginActivity(Context context) {
        init(context);
        Intent intent = loginIntent(context, false);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        startLoginActivityForResult(activity, requestCode, false);
    }

    /**
     * @param normalOnly true opens the id/password screen even when ids are kept for simple login.
     */
    public static void startLoginActivityForResult(Activity activity, int requestCode, boolean normalOnly) {
        init(activity);
        activity.startActivityForResult(loginIntent(activity, normalOnly), requestCode);
    }

    private static void sendLocalBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent(action));
    }

    /**
     * A session cookie for the signed-in id, made on the device from random hex. NID_SES is the
     * name the app's requests look for; NID_ID names the id for the stand-in store server.
     */
    private static String makeCookie(String effectiveId) {
        return "NID_SES=" + randomHex(new SecureRandom(), 32) + "; NID_ID=" + effectiveId;
    }

    private static String randomHex(SecureRandom random, int byteCount) {
        byte[] bytes = new byte[byteCount];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Signs the id in on the device: keeps it with the given cookie (or a new one when null), keeps
     * it in the simple-login id list and sends the login broadcasts. An empty id signs nobody in.
     * The sign-in screens call this once they have checked the id and password.
     */
    public static LoginResult loginOnDevice(Context context, LoginType loginType, String fullId, String cookie,
            boolean isGroupId) {
        init(context);
        if (TextUtils.isEmpty(fullId) || TextUtils.isEmpty(fullId.trim())) {
            return LoginResult.fail(LoginResult.LoginResultType.EMPTY_ID, "", "아이디를 입력해 주세요.");
        }
        fullId = fullId.trim();
        String effectiveId = fullId.indexOf('@') > 0 ? fullId.substring(0, fullId.indexOf('@')) : fullId;

        busy = true;
        try {
            sendLocalBroadcast(context, ACTION_LOGIN_STARTED);
            if (TextUtils.isEmpty(cookie)) {
                cookie = makeCookie(effectiveId);
            }
            prefs().edit()
                    .putString(KEY_EFFECTIVE_ID, effectiveId)
                    .putString(KEY_FULL_ID, fullId)
                    .putString(KEY_COOKIE, cookie)
                    .putBoolean(KEY_GROUP_ID, isGroupId)
                    .commit();
            setWebCookies(cookie);
            AddIdPolicy.addId(context, effectiveId, cookie);
            Logger.c(TAG, "signed in (type:" + loginType + ", id:" + effectiveId + ")");
        } finally {
            busy = false;
        }
        sendLocalBroadcast(context, ACTION_LOGIN_FINISHED);
        return LoginResult.success(effectiveId, fullId);
    }

    /**
     * Clears the kept sign-in. The callback hears onLogoutStart at once and onLogoutResult on the
     * main thread once the id and cookie are gone; the id stays in the simple-login list without
     * its cookie.
     *
     * @param sendBroadcast true sends the logout started/finished local broadcasts.
     */
    public static void nonBlockingLogout(final Context context, final boolean sendBroadcast,
            final LogoutEventCallBack callback) {
        init(context);
        busy = true;
        if (callback != null) {
            callback.onLogoutStart();
        }
        if (sendBroadcast) {
            sendLocalBroadcast(context, ACTION_LOGOUT_STARTED);
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = getKept(KEY_EFFECTIVE_ID);
                if (!TextUtils.isEmpty(id)) {
                    AddIdPolicy.removeToken(context, id);
                }
                prefs().edit()
                        .remove(KEY_EFFECTIVE_ID)
                        .remove(KEY_FULL_ID)
                        .remove(KEY_COOKIE)
                        .remove(KEY_GROUP_ID)
                        .commit();
                // the sign-in cookies are session cookies: the web views' session ends with them
                CookieManager.getInstance().removeSessionCookies(null);
                busy = false;
                Logger.c(TAG, "signed out (id:" + id + ")");

                if (sendBroadcast) {
                    sendLocalBroadcast(context, ACTION_LOGOUT_FINISHED);
                }
                if (callback != null) {
                    callback.onLogoutResult(true);
                }
            }
        });
    }

    /**
     * Single sign-on on the device: a kept sign-in is used as it is; with none, nobody is signed
     * in. A callback hears the outcome on the main thread.
     */
    public static void nonBlockingSsoLogin(Context context, final LoginCallback callback) {
        init(context);
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestStart(LoginType.SSO, null);
                LoginResult result = isLoggedIn()
                        ? LoginResult.success(getEffectiveId(), getNaverFullId())
                        : LoginResult.fail(LoginResult.LoginResultType.NOT_LOGGED_IN, "", "");
                callback.onResult(LoginType.SSO, getEffectiveId(), result);
            }
        });
    }
}
