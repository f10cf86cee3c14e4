/*
 * Stand-in for the sign-in library's URL helper, which can't be had here: static tests on the
 * URLs the library's in-app browser meets. It has the app's UrlHelper API, so it hands on to it.
 */
package com.nhn.android.login.ui.webview;

/**
 * URL 종류 판별. Callers pass URLs in lower case.
 */
public class UrlHelper {

    /**
     * http and https pages.
     */
    public static boolean isWeb(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Web pages of the Android market.
     */
    public static boolean isMarketWeb(String url) {
        return isWeb(url) && com.nhn.android.inappwebview.UrlHelper.isMarketWeb(url);
    }

    public static boolean isPhoneMessage(String url) {
        return url != null && com.nhn.android.inappwebview.UrlHelper.isPhoneMessage(url);
    }

    public static boolean isPhoneRelatedUrl(String url) {
        return url != null && com.nhn.android.inappwebview.UrlHelper.isPhoneRelatedUrl(url);
    }
}
