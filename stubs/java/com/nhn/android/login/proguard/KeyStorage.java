/*
 * Stand-in for the sign-in library's key storage, which can't be had here: keeps the RSA key and
 * the times of the last login check and secure-id refresh in SharedPreferences.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * RSA 키와 요청 시각 저장.
 */
public class KeyStorage {
    private static final String PREF_NAME = "nlogin_key";
    private static final String KEY_KEY_NAME = "key_name";
    private static final String KEY_MODULUS = "modulus";
    private static final String KEY_EXPONENT = "exponent";
    private static final String KEY_ISSUE_TIME = "issue_time";
    private static final String KEY_LOGIN_CHECK_TIME = "login_check_time";
    private static final String KEY_SECURE_ID_TIME = "secure_id_time";

    private final Context context;
    private final SharedPreferences prefs;

    public KeyStorage(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The kept key; its fields are empty when none is kept.
     */
    public RsaKeyParams loadKey() {
        return new RsaKeyParams(context, prefs.getString(KEY_KEY_NAME, ""), prefs.getString(KEY_EXPONENT, ""),
                prefs.getString(KEY_MODULUS, ""));
    }

    /**
     * @param issueTime seconds since the epoch
     */
    public void saveKey(String keyName, String modulus, String exponent, long issueTime) {
        prefs.edit()
                .putString(KEY_KEY_NAME, keyName)
                .putString(KEY_MODULUS, modulus)
                .putString(KEY_EXPONENT, exponent)
                .putLong(KEY_ISSUE_TIME, issueTime)
                .apply();
    }

    public long getIssueTime() {
        return prefs.getLong(KEY_ISSUE_TIME, 0);
    }

    public long getLoginCheckTime() {
        return prefs.getLong(KEY_LOGIN_CHECK_TIME, 0);
    }

    public void saveLoginCheckTime(long time) {
        prefs.edit().putLong(KEY_LOGIN_CHECK_TIME, time).apply();
    }

    public long getSecureIdTime() {
        return prefs.getLong(KEY_SECURE_ID_TIME, 0);
    }

    public void saveSecureIdTime(long time) {
        prefs.edit().putLong(KEY_SECURE_ID_TIME, time).apply();
    }
}
