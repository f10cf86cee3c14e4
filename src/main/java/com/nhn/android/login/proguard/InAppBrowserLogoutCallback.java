/*
 * Ties a logout to the in-app browser: a logging-out progress dialog shows while logout runs, then
 * it is hidden and the WebView page is loaded again.
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.ui.webview.NLoginInAppBrowserActivity;

public class InAppBrowserLogoutCallback implements LogoutEventCallBack {
    final NLoginInAppBrowserActivity activity;

    public InAppBrowserLogoutCallback(final NLoginInAppBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogoutStart() {
        NLoginInAppBrowserActivity.showProgress(activity, NLoginInAppBrowserActivity.contextOf(activity), R.string.nloginglobal_signin_logging_out, null);
    }

    @Override
    public void onLogoutResult(boolean isSuccess) {
        NLoginInAppBrowserActivity.hideProgress(activity);
        // The page reloads whether or not the logout succeeded.
        NLoginInAppBrowserActivity.getWebView(activity).reload();
    }
}
