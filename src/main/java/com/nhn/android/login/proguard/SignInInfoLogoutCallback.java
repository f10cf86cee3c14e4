/*
 * Logout listener for the sign-in info screen. It shows a logging-out progress dialog when logout
 * starts, then hides it and closes the activity when logout ends.
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.ui.NLoginGlobalSignInInfoActivity;

public class SignInInfoLogoutCallback implements LogoutEventCallBack {
    final NLoginGlobalSignInInfoActivity activity;

    public SignInInfoLogoutCallback(final NLoginGlobalSignInInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogoutStart() {
        if (LoginConfig.verboseLogging) {
            Logger.c("NLoginGlobalSignInInfoActivity", "onLogoutStart() - logoutCallback");
        }
        activity.showProgressDlg(activity.mContext, R.string.nloginglobal_signin_logging_out, null);
    }

    @Override
    public void onLogoutResult(boolean isSuccess) {
        activity.hideProgressDlg();
        // The screen closes whatever isSuccess is.
        activity.finish();
    }
}
