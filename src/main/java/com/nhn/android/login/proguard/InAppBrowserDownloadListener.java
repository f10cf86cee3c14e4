/*
 * Handles WebView download requests in the in-app browser. In login mode it plays URLs containing
 * "wav" through the activity's sound captcha player and drops all others. Otherwise it hands the
 * URL and MIME type to another app with an ACTION_VIEW intent.
 */
package com.nhn.android.login.proguard;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.ui.webview.NLoginInAppBrowserActivity;

public class InAppBrowserDownloadListener implements DownloadListener {
    final NLoginInAppBrowserActivity activity;

    public InAppBrowserDownloadListener(final NLoginInAppBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimetype);

        if (LoginConfig.verboseLogging) {
            Logger.c("NLoginInAppBrowserActivity", "CAPTCHA maybe!!! url:" + url + ", mimetype:" + mimetype);
        }

        // In login mode nothing is opened outside the app, even when the URL has no "wav" in it.
        if (NLoginInAppBrowserActivity.isForLogin(activity)) {
            if (url.contains("wav")) {
                NLoginInAppBrowserActivity.getSoundCaptchaPlayer(activity).loadAndPlay(url);
            }
            return;
        }

        try {
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            // The retry drops the MIME type, because setData clears the type set earlier. A
            // failure of the retry is ignored.
            try {
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e1) {
            }
        }

    }
}
