package com.nhn.android.nstore.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.main.model.SpecialUpdateInfo;
import com.nhn.android.nstore.shared.StorePreferenceManager;

/**
 * 스페셜 업데이트(다른 패키지의 앱을 업데이트로 설치) 정보 중 쿠폰팩 번호를 패키지별로 저장한다.
 * 
 * The numbers are kept in the appstore_prefs file under "specialUpdatePkgNames.<package name>",
 * joined with commas, until the install completes (StorePackageManager downloads the coupons and
 * removes them) or the update is stopped.
 */
public class SpecialUpdateUtil {
    private static final String TAG = "appstore/SpecialUpdateUtil";
    private static final String SEPARATOR = ",";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(StorePreferenceManager.PREFERENCE_KEY_APPSTORE, Context.MODE_PRIVATE);
    }

    private static String getKey(String pkgName) {
        return StorePreferenceManager.PREF_SPECIAL_UPDATE_PKG_NAMES + "." + pkgName;
    }

    /**
     * 패키지의 스페셜 업데이트 쿠폰팩 번호를 저장한다. 번호가 없으면 저장된 정보를 지운다.
     */
    public static void addSpecialUpdateInfo(Context context, String pkgName, SpecialUpdateInfo info) {
        if (context == null || pkgName == null) {
            return;
        }

        if (info == null || info.coupackNoList == null || info.coupackNoList.length == 0) {
            removeSpecialUpdateInfo(context, pkgName);
            return;
        }

        String value = TextUtils.join(SEPARATOR, info.coupackNoList);
        getPreferences(context).edit().putString(getKey(pkgName), value).commit();
        NLogger.d(TAG, "add special update info : " + pkgName + " = " + value);
    }

    /**
     * @return 저장된 쿠폰팩 번호 목록, 없으면 null
     */
    public static String[] getSpecialUpdateCoupackNoList(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return null;
        }

        String value = getPreferences(context).getString(getKey(pkgName), null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return value.split(SEPARATOR);
    }

    public static void removeSpecialUpdateInfo(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return;
        }

        getPreferences(context).edit().remove(getKey(pkgName)).commit();
        NLogger.d(TAG, "remove special update info : " + pkgName);
    }
}
