/*
 * Stand-in for the sign-in library's one-time login number manager, which can't be had here:
 * there is no accounts server, so the number is made and kept on the device for the signed-in id.
 */
package com.nhn.android.login.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.login.NLoginManager;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * 일회용 로그인 번호를 발급하고 보관한다.
 */
public class OneTimeLoginNumberManager {

    public enum OneTimeNumberResponseStat {
        SUCCESS,
        FAIL,
        ERROR,
        NEEDLOGIN,
        TIMESTAMP_EXPIRE,
        WRONG_AUTH
    }

    private static final String PREF_NAME = "nlogin_onetime_number";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_ID = "id";
    private static final String KEY_ISSUE_TIME = "issue_time";

    /**
     * A number stays valid for two minutes.
     */
    public static final int MAX_EXPIRES = 120;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void removeOneTimeLoginNumber(Context context) {
        prefs(context).edit().clear().apply();
    }

    /**
     * The kept number of this id while it is valid, otherwise a new one. NEEDLOGIN when nobody is
     * signed in, WRONG_AUTH when the cookies are not those of the signed-in id.
     */
    public OneTimeLoginNumber loadOneTimeLoginNumber(Context context, String cookies, String fullId, String effectiveId) {
        if (TextUtils.isEmpty(effectiveId) || !NLoginManager.isLoggedIn()) {
            return new OneTimeLoginNumber(OneTimeNumberResponseStat.NEEDLOGIN, null, effectiveId, 0, MAX_EXPIRES, null);
        }
        String signedInCookie = NLoginManager.getCookie();
        if (cookies == null || signedInCookie == null || !cookies.contains(signedInCookie)
                || !effectiveId.equals(NLoginManager.getEffectiveId())) {
            return new OneTimeLoginNumber(OneTimeNumberResponseStat.WRONG_AUTH, null, effectiveId, 0, MAX_EXPIRES,
                    "로그인 정보가 올바르지 않습니다.");
        }

        SharedPreferences prefs = prefs(context);
        String number = prefs.getString(KEY_NUMBER, null);
        long issueTime = prefs.getLong(KEY_ISSUE_TIME, 0);
        OneTimeLoginNumber kept = new OneTimeLoginNumber(OneTimeNumberResponseStat.SUCCESS, number, effectiveId,
                issueTime, MAX_EXPIRES, null);
        if (number != null && effectiveId.equals(prefs.getString(KEY_ID, null)) && kept.getExpires() > 0) {
            return kept;
        }

        number = String.format(Locale.US, "%08d", new SecureRandom().nextInt(100000000));
        issueTime = System.currentTimeMillis();
        prefs.edit().putString(KEY_NUMBER, number).putString(KEY_ID, effectiveId).putLong(KEY_ISSUE_TIME, issueTime)
                .apply();
        return new OneTimeLoginNumber(OneTimeNumberResponseStat.SUCCESS, number, effectiveId, issueTime, MAX_EXPIRES,
                null);
    }
}
