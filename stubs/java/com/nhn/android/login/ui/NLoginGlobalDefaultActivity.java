/*
 * Stand-in for the sign-in library's base screen, which can't be had here: progress and confirm
 * dialogs, error messages, result codes, and the device sign-in the library's screens share.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginErrorCode;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AddIdPolicy;
import com.nhn.android.login.proguard.LoginCallback;
import com.nhn.android.login.ui.dialog.NLoginTabletDialog;

/**
 * 로그인 라이브러리 화면의 공통 부모.
 */
public class NLoginGlobalDefaultActivity extends Activity {

    /**
     * This screen, from onCreate on.
     */
    public Context mContext;

    /**
     * While true, a child screen's RESULT_OK is passed on as this screen's result and this screen
     * closes.
     */
    protected boolean mPassActivityResultCode = true;

    /**
     * Shows the progress dialog while a sign-in runs and hands its outcome to
     * onLoginEventDefaultHandlerForSignInActivity.
     */
    protected LoginCallback mNaverLoginConnectionCallBack = new LoginCallback(this) {
        @Override
        public void onRequestStart(LoginType loginType, String returnMsg) {
            super.onRequestStart(loginType, returnMsg);
            showProgressDlg(mContext, R.string.nloginglobal_signin_signing_in, null);
        }

        @Override
        public void onResult(LoginType loginType, String returnMsg, LoginResult result) {
            super.onResult(loginType, returnMsg, result);
            hideProgressDlg();
            onLoginEventDefaultHandlerForSignInActivity(isLandscape(), loginType, returnMsg, result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        NLoginManager.init(this);
    }

    @Override
    protected void onDestroy() {
        hideProgressDlg();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPassActivityResultCode && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void showProgressDlg(Context context, int msgResId, DialogInterface.OnCancelListener cancelListener) {
        NLoginTabletDialog.showProgressDlg(context, msgResId, cancelListener);
    }

    public void hideProgressDlg() {
        NLoginTabletDialog.hideProgressDlg();
    }

    public void setResult(NLoginGlobalUIManager.LoginResponseCodeType type) {
        setResult(type.getResultCode());
    }

    public void setResult(NLoginGlobalUIManager.LoginResponseCodeType type, Intent data) {
        setResult(type.getResultCode(), data);
    }

    public void showErrorMsg(LoginErrorCode errorCode) {
        showErrorMsg(errorCode.getTitle(), errorCode.getMessage());
    }

    /**
     * Shows an error in a dialog; the sign-in screens show it in their error box instead.
     */
    protected void showErrorMsg(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public void showConfirmDlgNoTitle2Btn(Context context, int msgResId, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setMessage(msgResId)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setCancelable(false)
                .show();
    }

    public void showConfirmDlg(Context context, String title, String message, int okTextResId,
            DialogInterface.OnClickListener okListener, int cancelTextResId,
            DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okTextResId, okListener)
                .setNegativeButton(cancelTextResId, cancelListener)
                .setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.show();
    }

    /**
     * Tells the user no more ids can be kept; finishOnConfirm closes this screen after.
     */
    protected void showCannotAddSimpleIdPopup(final boolean finishOnConfirm) {
        new AlertDialog.Builder(this)
                .setMessage("아이디는 " + AddIdPolicy.MAX_ID_COUNT + "개까지 추가할 수 있습니다. 사용하지 않는 아이디를 삭제해 주세요.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnConfirm) {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Hears every sign-in started from this screen. A failure is shown as an error; subclasses
     * call super and then act on the result.
     */
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean landscape, LoginType loginType,
            String requestEnc, LoginResult result) {
        hideProgressDlg();
        if (result != null && !result.isLoginSuccess() && !TextUtils.isEmpty(result.mLoginResultInfo.mResultText)) {
            showErrorMsg(result.mLoginResultInfo.mResultTitle, result.mLoginResultInfo.mResultText);
        }
    }

    /**
     * Signs in with an id and password. There is no accounts server, so a non-empty id and
     * password sign the id in on the device; the captcha arguments are not asked for here.
     *
     * @param isLongTermLogin kept for the sign-in; the device sign-in lasts until logout either way
     * @param isGroupId       the id is a group id
     * @param isAddId         the sign-in adds another id to the kept ones
     */
    public void tryDoNormalLogin(String id, String pw, String captchaKey, String captchaValue,
            boolean isLongTermLogin, boolean isGroupId, boolean isAddId, LoginCallback callback) {
        LoginType loginType = isAddId ? LoginType.ADD_ID : LoginType.NORMAL;
        if (callback != null) {
            callback.onRequestStart(loginType, id);
        }
        LoginResult result;
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(id.trim())) {
            result = LoginResult.fail(LoginResult.LoginResultType.EMPTY_ID, LoginErrorCode.EMPTY_ID.getTitle(),
                    LoginErrorCode.EMPTY_ID.getMessage());
        } else if (TextUtils.isEmpty(pw)) {
            result = LoginResult.fail(LoginResult.LoginResultType.EMPTY_PASSWORD,
                    LoginErrorCode.EMPTY_PASSWORD.getTitle(), LoginErrorCode.EMPTY_PASSWORD.getMessage());
        } else {
            result = NLoginManager.loginOnDevice(mContext, loginType, id, null, isGroupId);
        }
        if (callback != null) {
            callback.onResult(loginType, id, result);
        }
    }

    /**
     * Switches the sign-in to an id kept on the device, with its kept cookie. When only the id is
     * kept, showSignIn opens the id/password screen for it; otherwise the sign-in fails.
     */
    public void tryAddSharedAccount(String id, boolean showSignIn, LoginCallback callback) {
        String token = AddIdPolicy.getIdData(id);
        if (TextUtils.isEmpty(token) && showSignIn) {
            NLoginGlobalUIManager.startNormalSignInActivity(mContext, false, id, null, null, true, false);
            return;
        }
        if (callback != null) {
            callback.onRequestStart(LoginType.SSO, id);
        }
        LoginResult result;
        if (TextUtils.isEmpty(token)) {
            result = LoginResult.fail(LoginResult.LoginResultType.NOT_LOGGED_IN, "",
                    "저장된 로그인 정보가 없습니다. 다시 로그인해 주세요.");
        } else {
            result = NLoginManager.loginOnDevice(mContext, LoginType.SSO, id, token, false);
        }
        if (callback != null) {
            callback.onResult(LoginType.SSO, id, result);
        }
    }
}
