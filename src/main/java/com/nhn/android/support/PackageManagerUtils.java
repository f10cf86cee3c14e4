/*
 * Looks up installed-app details through the platform PackageManager: icon, label, version name,
 * first install time and ApplicationInfo. Each lookup turns a missing context or an unknown
 * package into null (or 0 for the install time) instead of throwing, so callers must check
 * results. Version name and install time come from SmartPhoneCareUtil.getPackageInfo.
 */
package com.nhn.android.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.system.SystemInfo;

public class PackageManagerUtils {

    /**
     * 서버에서 받은 패키지명으로 패키지 아이콘을 얻어낸다.
     */
    public static Drawable getIconDrawable(Context mContext, String sCPID) {

        // A null context or an empty package name returns null before the PackageManager is
        // touched. getIconDrawableDefault relies on this null to pick its fallback.
        if (mContext == null || TextUtils.isEmpty(sCPID)) {
            return null;
        }

        PackageManager packageManager = mContext.getPackageManager();

        Drawable drawable = null;
        // An uninstalled package raises NameNotFoundException, which is printed and leaves the
        // result null.
        try {
            drawable = packageManager.getApplicationIcon(sCPID);
        } catch (PackageManager.NameNotFoundException e) {
            // 해당 패키지명 없음 예외...
            e.printStackTrace();
        }
        return drawable;
    }

    public static Drawable getIconDrawableDefault(Context context, String pkgid, int defaultRscId) {
        Drawable drawable = getIconDrawable(context, pkgid);

        // Drawable 아이콘을 가져오는데 실패한 경우
        if (drawable == null) {
            // Any null from getIconDrawable, whether from bad input or an unknown package, is
            // replaced by the given resource, so context must not be null here.
            drawable = context.getResources().getDrawable(defaultRscId);
        }

        return drawable;
    }

    public static String getAppName(Context mContext, ApplicationInfo ai) {
        if (mContext == null) {
            return null;
        }
        PackageManager pm = mContext.getPackageManager();
        return pm.getApplicationLabel(ai).toString();
    }

    public static String getAppVersionName(Context mContext, ApplicationInfo ai) {
        PackageInfo pi = SmartPhoneCareUtil.getPackageInfo(mContext, ai.packageName);
        return (null == pi ? null : pi.versionName);
    }

    /**
     * 설치된 날자를 반환한다.
     */
    public static long getInstallDate(Context context, ApplicationInfo ai) {
        long installTime = 0;

        // Install time is read only when SystemInfo.isFroyoLessThan() is false. Otherwise, or when
        // no PackageInfo is found, the result stays 0.
        if (!SystemInfo.isFroyoLessThan()) {
            PackageInfo packageInfo = SmartPhoneCareUtil.getPackageInfo(context, ai.packageName);
            if (packageInfo != null) {
                installTime = packageInfo.firstInstallTime;
            }
        }
        return installTime;
    }

    /**
     * Package명을 이용해서 ApplicationInfo를 가져온다.
     */
    public static ApplicationInfo getApplicationInfo(Context ctx, String mPackageName) {
        PackageManager packagemanager = ctx.getPackageManager();
        ApplicationInfo applicationinfo = null;

        try {
            // GET_META_DATA makes the returned ApplicationInfo carry its metaData bundle. An
            // unknown name is printed and yields null.
            applicationinfo = packagemanager.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return applicationinfo;
    }

}
