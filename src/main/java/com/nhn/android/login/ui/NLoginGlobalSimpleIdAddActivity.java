/*
 * Sign-in form for adding another id: it reuses the inherited sign-in screen with the id field
 * made unchangeable, and the login button and the keyboard's done key both go through doAddId.
 * onClickForAddId sends the credentials through the inherited normal login. On success it sets the
 * common login result code, then either finishes or, for a login type other than
 * GET_TOKEN_NOCOOKIE with a deferred success action that is ready, runs that action instead.
 */
package com.nhn.android.login.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.DeferredActions;
import com.nhn.android.login.util.DeviceAppInfo;

public class NLoginGlobalSimpleIdAddActivity extends NLoginGlobalDefaultSignInActivity implements View.OnClickListener {

    private LinearLayout addIdDescLayout;


    private void setupViews() {
        super.initView(this);

        // Done on the password keyboard submits the same way as the login button; other editor
        // actions return false, so default handling continues.
        mEditViewPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doAddId();
                    return true;
                }

                return false;
            }
        });

        addIdDescLayout = (LinearLayout)findViewById(R.id.nloginglobal_add_id_desc);
        // The add-id description block is visible only when DeviceAppInfo reports a Korean device.
        if (!DeviceAppInfo.isKorean(mContext)) {
            addIdDescLayout.setVisibility(View.GONE);
        }
        else {
            addIdDescLayout.setVisibility(View.VISIBLE);
        }
    }

    // Activity LifeCycle

    @Override
    protected void initData() {
        super.initData();
        // Focus moves to the id field only after the inherited data setup has run.
        mEditViewId.setFocus(true);
    }


    @Override
    public void onClick(View view) {
        if (view == mBtnLogin) {
            doAddId();
        }
    }

    // NLoginGlobalDefaultSignInActivity

    @Override
    protected void onClickForAddId(String id, String pw) {
        // Passes the entered id and password, two empty strings and fixed flags to the inherited
        // normal login, which reports to the shared connection callback.
        tryDoNormalLogin(id, pw, "", "", false, false, true, mNaverLoginConnectionCallBack);
    }

    // Activity Event Listener

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean landscape, LoginType loginType, String requestEnc,
                                                               LoginResult result) {
        Logger.c("NLoginGlobalSimpleIdAddActivity", "onLoginEventDefaultHandlerForSignInActivity");

        super.onLoginEventDefaultHandlerForSignInActivity(landscape, loginType, requestEnc, result);

        // A failed login gets only the inherited handling; on success the result code is set
        // before choosing whether to finish.
        if (result.isLoginSuccess()) {
            setResult(NLoginGlobalUIManager.LoginResponseCodeType.COMMON_RESULT_LOGIN);

            // Token-only logins without cookies always finish; otherwise a ready deferred action
            // runs in place of finishing and leaves this screen open.
            if (LoginType.GET_TOKEN_NOCOOKIE.equals(loginType)) {
                finish();
            }
            else if ((DeferredActions.loginSuccessAction != null) && (DeferredActions.loginSuccessAction.getReadyStatus())) {
                DeferredActions.loginSuccessAction.run(mContext);
            }
            else {
                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.nloginresource_activity_simple_id_add);

        mContext = this;

        mIDFieldChangable = false; // id 입력창 입력 불가능으로 변경
        setupViews();
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
