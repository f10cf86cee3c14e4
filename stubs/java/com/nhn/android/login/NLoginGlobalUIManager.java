/*
 * Stand-in for the sign-in library's UI manager, which can't be had here: opens the library's
 * screens and shows or hides the keyboard.
 */
package com.nhn.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nhn.android.login.proguard.AddIdPolicy;
import com.nhn.android.login.ui.NLoginGlobalDefaultSignInActivity;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.NLoginGlobalOneTimeLoginNumViewActivity;
import com.nhn.android.login.ui.webview.NLoginInAppBrowserActivity;

/**
 * 로그인 화면 호출.
 */
public class NLoginGlobalUIManager {

    /**
     * Result codes the library's screens finish with.
     */
    public enum LoginResponseCodeType {
        COMMON_RESULT_LOGIN(Activity.RESULT_OK),
        WEBAUTH_RESULT_FAIL(Activity.RESULT_FIRST_USER);

        private final int resultCode;

        LoginResponseCodeType(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    /**
     * The simple screen is shown once an id is kept on the device.
     */
    public static boolean isShowSimpleLogin(Context context) {
        NLoginManager.init(context);
        return AddIdPolicy.getAllIds().size() > 0;
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void startOtnViewActivity(Activity activity) {
        activity.startActivity(new Intent(activity, NLoginGlobalOneTimeLoginNumViewActivity.class));
    }

    /**
     * Opens the url in the library's in-app browser; isForLogin makes it the web sign-in page.
     */
    public static void startWebviewActivity(Context context, String url, boolean isForLogin) {
        Intent intent = new Intent(context, NLoginInAppBrowserActivity.class);
        intent.putExtra(NLoginInAppBrowserActivity.InAppBrowserInIntentData.INAPP_URL, url);
        intent.putExtra(NLoginInAppBrowserActivity.InAppBrowserInIntentData.IS_FOR_LOGIN, isForLogin);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the id/password screen.
     *
     * @param isAddId    the sign-in adds another id to the ones kept on the device
     * @param id         id to fill in, or null
     * @param errorTitle error shown when the screen opens, or null
     * @param errorText  error shown when the screen opens, or null
     * @param idFixed    the id can't be changed
     * @param clearTop   closes the screens above an open sign-in screen
     */
    public static void startNormalSignInActivity(Context context, boolean isAddId, String id, String errorTitle,
            String errorText, boolean idFixed, boolean clearTop) {
        Intent intent = new Intent(context, NLoginGlobalNormalSignInActivity.class);
        intent.putExtra(NLoginGlobalDefaultSignInActivity.EXTRA_ADD_ID, isAddId);
        intent.putExtra(NLoginGlobalDefaultSignInActivity.EXTRA_ID, id);
        intent.putExtra(NLoginGlobalDefaultSignInActivity.EXTRA_ERROR_TITLE, errorTitle);
        intent.putExtra(NLoginGlobalDefaultSignInActivity.EXTRA_ERROR_TEXT, errorText);
        intent.putExtra(NLoginGlobalDefaultSignInActivity.EXTRA_ID_FIXED, idFixed);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
