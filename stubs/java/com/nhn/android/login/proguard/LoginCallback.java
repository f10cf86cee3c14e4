/*
 * Stand-in for the sign-in library's login callback, which can't be had here: hears the start and
 * the outcome of a sign-in. Subclasses override what they need and call super.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;

/**
 * 로그인 요청 콜백.
 */
public class LoginCallback {
    protected final Context context;

    public LoginCallback(Context context) {
        this.context = context;
    }

    public void onRequestStart(LoginType loginType, String returnMsg) {
        Logger.c("LoginCallback", "onRequestStart() type:" + loginType + ", msg:" + returnMsg);
    }

    public void onResult(LoginType loginType, String returnMsg, LoginResult result) {
        Logger.c("LoginCallback", "onResult() type:" + loginType + ", msg:" + returnMsg + ", success:"
                + (result != null && result.isLoginSuccess()));
    }
}
