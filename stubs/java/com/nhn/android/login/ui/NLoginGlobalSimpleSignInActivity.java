/*
 * Stand-in for the sign-in library's simple sign-in screen, which can't be had here: a screen built
 * in code listing the ids kept on the device above the id/password form. An id that still holds
 * its sign-in signs in at a tap; any other fills in the id field.
 */
package com.nhn.android.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AddIdPolicy;
import com.nhn.android.login.proguard.DisplayUtil;
import com.nhn.android.login.proguard.IdTextUtil;

import java.util.ArrayList;

/**
 * 간편 로그인 화면. A successful sign-in finishes with RESULT_OK.
 */
public class NLoginGlobalSimpleSignInActivity extends NLoginGlobalDefaultSignInActivity implements View.OnClickListener {

    private LinearLayout idListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScrollView content = buildSignInForm("간편 로그인");
        LinearLayout form = (LinearLayout) content.getChildAt(0);

        TextView desc = new TextView(this);
        desc.setText("저장된 아이디를 눌러 로그인하세요.");
        form.addView(desc, 1, matchWidth());

        idListLayout = new LinearLayout(this);
        idListLayout.setOrientation(LinearLayout.VERTICAL);
        idListLayout.setPadding(0, 0, 0, DisplayUtil.dipToPixel(this, 16));
        form.addView(idListLayout, 2, matchWidth());

        setContentView(content);

        initView(this);
        submitOnDone();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        showKeptIds();
    }

    /**
     * One button per kept id, newest first.
     */
    private void showKeptIds() {
        idListLayout.removeAllViews();
        ArrayList<String> ids = AddIdPolicy.getAllIds();
        for (final String id : ids) {
            Button idButton = new Button(this);
            idButton.setText(IdTextUtil.toDisplayId(id));
            idButton.setTag(id);
            idButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickKeptId(id);
                }
            });
            idListLayout.addView(idButton, matchWidth());
        }
    }

    private void onClickKeptId(String id) {
        if (!TextUtils.isEmpty(AddIdPolicy.getIdData(id))) {
            tryAddSharedAccount(id, false, mNaverLoginConnectionCallBack);
        } else {
            mEditViewId.setText(id);
            mEditViewPw.setText("");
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
