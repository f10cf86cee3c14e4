package com.nhn.android.nstore.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.shared.StorePreferenceManager;

/**
 * 업데이트 가능한 앱 수를 런처 아이콘 배지로 보여준다.
 * 
 * The count goes to the launcher in the BADGE_COUNT_UPDATE broadcast for the launcher activity.
 * While the update push setting is off the badge shows 0. The last count sent is kept in
 * appstore_prefs, and the same count is not sent again.
 */
public class AppUpdateBadge {
    private static final String TAG = "appstore/AppUpdateBadge";

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    public static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";

    /** 마지막으로 런처에 보낸 배지 수 */
    public static final String PREF_KEY_BADGE_COUNT = "keyUpdateBadgeCount";

    /**
     * @param context context
     * @param count 업데이트 가능한 앱 수
     */
    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(StorePreferenceManager.PREFERENCE_KEY_APPSTORE,
                Context.MODE_PRIVATE);

        // 업데이트 알림을 끄면 배지도 보이지 않는다.
        boolean useUpdateNoti = pref.getBoolean(StorePreferenceManager.PREF_KEY_USE_UPDATE_PUSH_NOTI,
                StorePreferenceManager.DEFAULT_USE_UPDATE_PUSH_NOTI);
        int badgeCount = (useUpdateNoti && count > 0) ? count : 0;

        if (pref.contains(PREF_KEY_BADGE_COUNT) && pref.getInt(PREF_KEY_BADGE_COUNT, 0) == badgeCount) {
            NLogger.d(TAG, "badge count unchanged : " + badgeCount);
            return;
        }

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, badgeCount);
        intent.putExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(EXTRA_BADGE_COUNT_CLASS_NAME, NStoreIntroActivity.class.getName());
        context.sendBroadcast(intent);

        pref.edit().putInt(PREF_KEY_BADGE_COUNT, badgeCount).commit();
        NLogger.d(TAG, "badge count : " + badgeCount);
    }
}
