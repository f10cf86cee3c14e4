/*
 * Stand-in for the sign-in library's device/app info helper, which can't be had here: clock,
 * locale, user agent and which login screens this app declares.
 */
package com.nhn.android.login.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nhn.android.login.proguard.LoginConfig;

import java.util.Locale;

/**
 * 단말과 앱 정보.
 */
public class DeviceAppInfo {

    /**
     * Activities of the OAuth login module, matched by the end of their class names.
     */
    private static final String OAUTH_1ST_ACTIVITY = ".OAuthLoginAddSimpleIdActivity";
    private static final String OAUTH_2ND_ACTIVITY = ".OAuthLoginSelectSimpleIdActivity";

    /**
     * Seconds since the epoch. No server time is known here, so the device clock is used as it is.
     */
    public static long getCorrectedTimestamp(Context context) {
        return System.currentTimeMillis() / 1000;
    }

    private static Locale localeOf(Context context) {
        Locale locale = null;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * The locale as language_COUNTRY, e.g. "ko_KR".
     */
    public static String getLocaleString(Context context) {
        return localeOf(context).toString();
    }

    public static boolean isKorean(Context context) {
        return "ko".equalsIgnoreCase(localeOf(context).getLanguage());
    }

    /**
     * The part of the user agent that names the library, the app and the device.
     */
    public static String getUserAgent(Context context) {
        String appPart = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appPart = context.getPackageName() + "/" + info.versionName;
        } catch (Exception e) {
            appPart = context.getPackageName();
        }
        return "NLogin/5.2.9 (" + LoginConfig.serviceName + "; " + appPart + "; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    private static boolean declaresActivity(Context context, String classNameEnd) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    if (activity.name != null && activity.name.endsWith(classNameEnd) && activity.enabled) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 확인할 수 없으면 없는 것으로 본다.
        }
        return false;
    }

    /**
     * True when this app declares the OAuth module's screen for adding an id.
     */
    public static Boolean isOAuthIntentEnabled(Context context) {
        return declaresActivity(context, OAUTH_1ST_ACTIVITY);
    }

    /**
     * True when this app declares the OAuth module's screen for picking a kept id.
     */
    public static Boolean isOAuth2ndIntentEnabled(Context context) {
        return declaresActivity(context, OAUTH_2ND_ACTIVITY);
    }
}
