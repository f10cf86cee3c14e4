/*
 * Stand-in for the sign-in library's base sign-in screen, which can't be had here: the id and
 * password fields, the error box and the login button, their checks, and the sign-in they start.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginErrorCode;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.DisplayUtil;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.login.ui.view.NLoginGlobalSignInErrorView;

/**
 * 아이디/비밀번호 로그인 화면의 공통 부모.
 */
public class NLoginGlobalDefaultSignInActivity extends NLoginGlobalDefaultActivity {

    /** Id to fill in. */
    public static final String EXTRA_ID = "nlogin_id";
    /** True when the id can't be changed. */
    public static final String EXTRA_ID_FIXED = "nlogin_id_fixed";
    /** True when the sign-in adds another id. */
    public static final String EXTRA_ADD_ID = "nlogin_add_id";
    /** Error to show when the screen opens. */
    public static final String EXTRA_ERROR_TITLE = "nlogin_error_title";
    public static final String EXTRA_ERROR_TEXT = "nlogin_error_text";

    protected NLoginGlobalEditView mEditViewId;
    protected NLoginGlobalEditView mEditViewPw;
    protected NLoginGlobalSignInErrorView mErrorView;
    protected Button mBtnLogin;

    /**
     * False keeps the id field from being edited.
     */
    protected boolean mIDFieldChangable = true;

    /**
     * Builds the sign-in form in code: id and password fields, the error box and the login button,
     * with the ids initView looks them up by.
     */
    protected ScrollView buildSignInForm(String title) {
        int padding = DisplayUtil.dipToPixel(this, 16);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setPadding(0, 0, 0, padding);
        form.addView(titleView, matchWidth());

        NLoginGlobalEditView idView = new NLoginGlobalEditView(this);
        idView.setId(R.id.nloginglobal_normal_signin_textview_id);
        setUpField(idView, "아이디", false);
        form.addView(idView, matchWidth());

        NLoginGlobalEditView pwView = new NLoginGlobalEditView(this);
        pwView.setId(R.id.nloginglobal_normal_signin_textview_pw);
        setUpField(pwView, "비밀번호", true);
        form.addView(pwView, matchWidth());

        NLoginGlobalSignInErrorView errorView = new NLoginGlobalSignInErrorView(this);
        errorView.setId(R.id.nloginglobal_normal_signin_error_msg);
        form.addView(errorView, matchWidth());

        Button loginButton = new Button(this);
        loginButton.setId(R.id.nloginglobal_normal_signin_bt_signin);
        loginButton.setText("로그인");
        form.addView(loginButton, matchWidth());

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    protected static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A field built in code has no attributes, so its hint and password masking go on its text box.
     */
    private static void setUpField(NLoginGlobalEditView field, String hint, boolean isPassword) {
        EditText editText = findEditText(field);
        if (editText == null) {
            return;
        }
        editText.setHint(hint);
        if (isPassword) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the form in the content view and wires the login button to the activity when it
     * listens for clicks. An id from the intent is filled in.
     */
    protected void initView(Activity activity) {
        mEditViewId = (NLoginGlobalEditView) activity.findViewById(R.id.nloginglobal_normal_signin_textview_id);
        mEditViewPw = (NLoginGlobalEditView) activity.findViewById(R.id.nloginglobal_normal_signin_textview_pw);
        mErrorView = (NLoginGlobalSignInErrorView) activity.findViewById(R.id.nloginglobal_normal_signin_error_msg);
        mBtnLogin = (Button) activity.findViewById(R.id.nloginglobal_normal_signin_bt_signin);

        if (mBtnLogin != null && activity instanceof View.OnClickListener) {
            mBtnLogin.setOnClickListener((View.OnClickListener) activity);
        }

        Intent intent = getIntent();
        String id = intent.getStringExtra(EXTRA_ID);
        if (!TextUtils.isEmpty(id)) {
            mEditViewId.setText(id);
        }
        if (intent.getBooleanExtra(EXTRA_ID_FIXED, false)) {
            mIDFieldChangable = false;
        }
        if (!mIDFieldChangable) {
            mEditViewId.setEnabledGlobalEditView(false);
        }
    }

    /**
     * The keyboard's Done on the password field signs in, like the login button.
     */
    protected void submitOnDone() {
        mEditViewPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the error the intent asked for.
     */
    protected void initData() {
        String errorText = getIntent().getStringExtra(EXTRA_ERROR_TEXT);
        if (!TextUtils.isEmpty(errorText) && mErrorView != null) {
            mErrorView.setErrorCode(getIntent().getStringExtra(EXTRA_ERROR_TITLE), errorText);
        }
    }

    private String idText() {
        return mEditViewId.getText().toString().trim();
    }

    private String pwText() {
        return mEditViewPw.getText().toString();
    }

    /**
     * An empty id or password shows its error and stops; otherwise the error box is cleared.
     */
    protected boolean checkInput() {
        if (TextUtils.isEmpty(idText())) {
            showErrorMsg(LoginErrorCode.EMPTY_ID);
            mEditViewId.setFocus(false);
            return false;
        }
        if (TextUtils.isEmpty(pwText())) {
            showErrorMsg(LoginErrorCode.EMPTY_PASSWORD);
            mEditViewPw.setFocus(false);
            return false;
        }
        if (mErrorView != null) {
            mErrorView.removeErrorMsg();
        }
        return true;
    }

    /**
     * Signs in with the typed id and password.
     */
    protected void doLogin() {
        if (checkInput()) {
            tryDoNormalLogin(idText(), pwText(), "", "", false, false, getIntent().getBooleanExtra(EXTRA_ADD_ID, false),
                    mNaverLoginConnectionCallBack);
        }
    }

    /**
     * Adds the typed id through onClickForAddId.
     */
    protected void doAddId() {
        if (checkInput()) {
            onClickForAddId(idText(), pwText());
        }
    }

    protected void onClickForAddId(String id, String pw) {
        tryDoNormalLogin(id, pw, "", "", false, false, true, mNaverLoginConnectionCallBack);
    }

    @Override
    protected void showErrorMsg(String title, String message) {
        if (mErrorView != null) {
            mErrorView.setErrorCode(title, message);
        } else {
            super.showErrorMsg(title, message);
        }
    }

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean landscape, LoginType loginType,
            String requestEnc, LoginResult result) {
        super.onLoginEventDefaultHandlerForSignInActivity(landscape, loginType, requestEnc, result);
        if (result != null && result.isLoginSuccess() && mErrorView != null) {
            mErrorView.removeErrorMsg();
        }
    }
}
