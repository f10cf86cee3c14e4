/*
 * Stand-in for the sign-in library's URL helper, which can't be had here: static tests on the
 * URLs the library's in-app browser meets.
 */
package com.nhn.android.login.ui.webview;

import android.net.Uri;

/**
 * URL 종류 판별. Callers pass URLs in lower case.
 */
public class UrlHelper {

    static final String[] MARKET_WEB_HOSTS = { "market.android.com", "play.google.com" };
    static final String[] MESSAGE_SCHEMES = { "sms:", "smsto:", "mms:", "mmsto:" };
    static final String[] PHONE_SCHEMES = { "tel:", "sms:", "smsto:", "mms:", "mmsto:" };

    private static boolean startsWithAny(String url, String[] prefixes) {
        if (url == null) {
            return false;
        }
        for (String prefix : prefixes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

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
        if (!isWeb(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String marketHost : MARKET_WEB_HOSTS) {
            if (host.equalsIgnoreCase(marketHost)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPhoneMessage(String url) {
        return startsWithAny(url, MESSAGE_SCHEMES);
    }

    public static boolean isPhoneRelatedUrl(String url) {
        return startsWithAny(url, PHONE_SCHEMES);
    }
}
