/*
 * Stand-in for the sign-in library's id/password sign-in screen, which can't be had here: a screen
 * built in code where a non-empty id and password sign the id in on the device.
 */
package com.nhn.android.login.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;

/**
 * 아이디/비밀번호 로그인 화면. A successful sign-in finishes with RESULT_OK.
 */
public class NLoginGlobalNormalSignInActivity extends NLoginGlobalDefaultSignInActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildSignInForm("로그인"));

        initView(this);
        submitOnDone();
        initData();
        mEditViewId.setFocus(mIDFieldChangable);
        if (!mIDFieldChangable) {
            mEditViewPw.setFocus(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnLogin) {
            doLogin();
        }
    }

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean landscape, LoginType loginType,
            String requestEnc, LoginResult result) {
        super.onLoginEventDefaultHandlerForSignInActivity(landscape, loginType, requestEnc, result);
        if (result != null && result.isLoginSuccess()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
