package com.nhn.android.nstore.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 단말에 설치된 앱의 설치 여부, 버전, 실행 가능 여부를 PackageManager 로 확인한다.
 */
public class AppCheckUtil {

    private static PackageInfo getPackageInfo(String packageName, Context context) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstalledPackage(String packageName, Context context) {
        return getPackageInfo(packageName, context) != null;
    }

    /**
     * The installed version name, or null when the package is not installed.
     */
    public static String getInstalledVersion(String packageName, Context context) {
        PackageInfo info = getPackageInfo(packageName, context);
        return info == null ? null : info.versionName;
    }

    /**
     * The installed version code, or -1 when the package is not installed.
     */
    public static int getInstalledVersionCode(String packageName, Context context) {
        PackageInfo info = getPackageInfo(packageName, context);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * 설치된 버전이 스토어의 최신 버전 이상이면 true. 버전 코드가 숫자가 아니면 버전 이름이 같은지로 판단한다.
     * Not installed gives false.
     */
    public static boolean isLastestUpdate(String packageName, String versionCode, String versionName, Context context) {
        PackageInfo info = getPackageInfo(packageName, context);
        if (info == null) {
            return false;
        }
        try {
            return info.versionCode >= Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            return info.versionName != null && info.versionName.equals(versionName);
        }
    }

    /**
     * True when the app has no launcher entry, so it can't be opened from the store.
     */
    public static boolean isNotExecutableApp(Context context, String packageName) {
        return getLaunchIntent(context, packageName) == null;
    }

    /**
     * The launcher intent of the package, or null when it has none or is not installed.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
