/*
 * Stand-in for the sign-in library's id list row, which can't be had here: one id kept on the
 * device, shown in the simple-login list.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.text.TextUtils;

/**
 * 간편 로그인 목록의 아이디.
 */
public class LoginIdItem {
    private final String id;
    private final String idData;
    private final boolean loggedIn;

    /**
     * @param idData what AddIdPolicy keeps for the id: its sign-in cookie, or empty
     */
    public LoginIdItem(Context context, String id, String idData, boolean loggedIn) {
        this.id = id;
        this.idData = idData;
        this.loggedIn = loggedIn;
    }

    public String getId() {
        return id;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * True when only the id is kept, without a sign-in, so picking it asks for the password.
     */
    public boolean isOnlyLoginId() {
        return TextUtils.isEmpty(idData);
    }
}
