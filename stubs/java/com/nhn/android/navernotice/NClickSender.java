/*
 * Stand-in for the notice library's click-statistics sender (NClickSender), which can't be had
 * here: it sends nothing and only logs (android.util.Log) the click code with the user agent and
 * referer given to NaverNoticeManager.init.
 */
package com.nhn.android.navernotice;

import android.util.Log;

public class NClickSender {

    private static final String TAG = "NClickSender";

    public static void send(String code) {
        Log.d(TAG, "click " + code + " ua=" + NaverNoticeManager.sNClicksUserAgent + " referer="
                + NaverNoticeManager.sNClicksReferer);
    }
}
