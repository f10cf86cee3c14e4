/*
 * Recognises and handles web-to-app URLs with the mgcweb2app scheme. The URL's host picks a
 * command through MobileGameChannelingWebToAppUrlSchemeHost, and the query parameters feed that
 * command. isMobileGameChannelingUrlScheme lets a caller test the scheme first, because the
 * processing method does not check it.
 */
package com.nhn.android.nstore.mgcprofile;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.ClipboardUtils;

public class MobileGameChannelingWebToAppSchemeProcessor {

    private static final String TAG = "appstore/MobileGameChannelingWebToAppSchemeProcessor";

    private static final String MOBILE_GAME_CHANNELING_WEB_TO_APP_SCHEME = "mgcweb2app";

    public static boolean isMobileGameChannelingUrlScheme(String url) {
        return TextUtils.equals(MOBILE_GAME_CHANNELING_WEB_TO_APP_SCHEME, Uri.parse(url).getScheme());
    }

    public static void processMobileGameChannelingWeb2AppUrlScheme(String url) {
        Uri uri = Uri.parse(url);

        MobileGameChannelingWebToAppUrlSchemeHost urlSchemeHostObj = MobileGameChannelingWebToAppUrlSchemeHost.getObjFromHost(uri.getHost());
        // An unknown or missing host is only logged, and the method returns without any user
        // feedback.
        if (null == urlSchemeHostObj) {
            NLogger.e(TAG, "호스트가 널");
            return;
        }

        switch (urlSchemeHostObj) {
            case INVITE_CODE_COPY:
                String inviteCode = uri.getQueryParameter("inviteCode");

                ClipboardUtils.copyStringToClipboard(AppContextHolder.get(), inviteCode, "초대 코드를 복사하였습니다.");
                NClicks.send("mpr.codecopy");
                break;
            case GET_PROFILE:
                String actionName = uri.getQueryParameter("action");

                // Only action=setProfile shows the saved toast and sends the click stat;
                // hasProfile or any other value does nothing.
                if (MobileGameChannelingGetProfileUrlSchemeAction.isEqual(MobileGameChannelingGetProfileUrlSchemeAction.AFTER_SET_PROFILE, actionName)) {
                    Toast.makeText(AppContextHolder.get(), "내 게임센터 프로필이 저장되었습니다.", Toast.LENGTH_SHORT).show();
                    NClicks.send("mpr.save");
                }
                break;
        }
    }
}
