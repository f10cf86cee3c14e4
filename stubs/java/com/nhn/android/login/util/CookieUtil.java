/*
 * Stand-in for the sign-in library's cookie helper, which can't be had here: the sign-in cookie
 * and a browser cookie made and kept on the device.
 */
package com.nhn.android.login.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.login.NLoginManager;

import java.util.UUID;

/**
 * 로그인 쿠키.
 */
public class CookieUtil {

    private static final String PREF_NAME = "nlogin_cookie";
    private static final String KEY_BCOOKIE = "bcookie";
    private static final String BCOOKIE_NAME = "BCOOKIE";

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getBCookie() {
        SharedPreferences prefs = prefs(NLoginManager.getContext());
        return prefs == null ? null : prefs.getString(KEY_BCOOKIE, null);
    }

    public static boolean isExistBCookie() {
        return !TextUtils.isEmpty(getBCookie());
    }

    /**
     * Makes the browser cookie that tells this device apart. A kept one stays unless overwrite is
     * true.
     */
    public static void setBCookie(Context context, String serviceName, boolean overwrite) {
        NLoginManager.init(context);
        SharedPreferences prefs = prefs(context.getApplicationContext());
        if (!overwrite && !TextUtils.isEmpty(prefs.getString(KEY_BCOOKIE, null))) {
            return;
        }
        String value = UUID.randomUUID().toString().replace("-", "").toUpperCase() + "_" + serviceName;
        prefs.edit().putString(KEY_BCOOKIE, BCOOKIE_NAME + "=" + value).apply();
    }

    /**
     * The sign-in cookie and the browser cookie, joined by "; ". Empty when there are neither.
     */
    public static String getAllNidCookie() {
        StringBuilder sb = new StringBuilder();
        String loginCookie = NLoginManager.getCookie();
        if (!TextUtils.isEmpty(loginCookie)) {
            sb.append(loginCookie);
        }
        String bcookie = getBCookie();
        if (!TextUtils.isEmpty(bcookie)) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(bcookie);
        }
        return sb.toString();
    }
}
