/*
 * Stand-in for the notice library's storage helper (NaverNoticeUtil), which can't be had here.
 * Everything is kept in the SharedPreferences file "navernotice":
 *   confirmed_<seq>   boolean  the user confirmed (or opened) the notice
 *   close_<seq>       long     event close option: -1 never show again, otherwise the time until
 *                              which the event stays closed (0 / absent: not closed)
 *   update_time       long     when an update notice was first saved since the last reset
 *   update_<field>             the saved update notice
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.content.SharedPreferences;

public class NaverNoticeUtil {

    static final String PREF_NAME = "navernotice";

    private static final String KEY_CONFIRMED = "confirmed_";
    private static final String KEY_CLOSE = "close_";
    private static final String KEY_UPDATE_TIME = "update_time";
    private static final String KEY_UPDATE = "update_";

    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the update notice; the first save after a reset (setSavedUpdateTime 0) also records
     * the time.
     */
    public static void saveUpdateNoticeInfo(Context context, NaverNoticeData notice) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_UPDATE + "seq", notice.seq);
        editor.putInt(KEY_UPDATE + "type", notice.type);
        editor.putString(KEY_UPDATE + "title", notice.title);
        editor.putString(KEY_UPDATE + "content", notice.content);
        editor.putString(KEY_UPDATE + "link", notice.linkURL);
        editor.putString(KEY_UPDATE + "closeOpt", notice.closeOPT);
        editor.putString(KEY_UPDATE + "osVersion", notice.osVersion);
        editor.putString(KEY_UPDATE + "required", notice.required);
        editor.putString(KEY_UPDATE + "updateVersion", notice.updateVersion);
        editor.putString(KEY_UPDATE + "updateVersionName", notice.updateVersionName);
        if (sp.getLong(KEY_UPDATE_TIME, 0) == 0) {
            editor.putLong(KEY_UPDATE_TIME, System.currentTimeMillis());
        }
        editor.commit();
    }

    /**
     * Null when no update notice was saved.
     */
    public static NaverNoticeData getSavedUpdateNoticeInfo(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY_UPDATE + "seq")) {
            return null;
        }

        NaverNoticeData notice = new NaverNoticeData();
        notice.seq = sp.getInt(KEY_UPDATE + "seq", 0);
        notice.type = sp.getInt(KEY_UPDATE + "type", 2);
        notice.title = sp.getString(KEY_UPDATE + "title", null);
        notice.content = sp.getString(KEY_UPDATE + "content", null);
        notice.linkURL = sp.getString(KEY_UPDATE + "link", null);
        notice.closeOPT = sp.getString(KEY_UPDATE + "closeOpt", null);
        notice.osVersion = sp.getString(KEY_UPDATE + "osVersion", null);
        notice.required = sp.getString(KEY_UPDATE + "required", null);
        notice.updateVersion = sp.getString(KEY_UPDATE + "updateVersion", null);
        notice.updateVersionName = sp.getString(KEY_UPDATE + "updateVersionName", null);
        return notice;
    }

    public static boolean isConfirmedNotice(Context context, int seq) {
        return prefs(context).getBoolean(KEY_CONFIRMED + seq, false);
    }

    public static void addConfirmedNotice(Context context, int seq, boolean confirmed) {
        prefs(context).edit().putBoolean(KEY_CONFIRMED + seq, confirmed).commit();
    }

    /**
     * Drops an event's close option once its closing time has passed, so the event shows again.
     * A "never again" option (-1) stays.
     */
    public static void removeEventSaveData(Context context, int seq) {
        SharedPreferences sp = prefs(context);
        long closeUntil = sp.getLong(KEY_CLOSE + seq, 0);
        if (closeUntil > 0 && closeUntil <= System.currentTimeMillis()) {
            sp.edit().remove(KEY_CLOSE + seq).commit();
        }
    }

    /**
     * -1 for "never again", otherwise the time until which the event stays closed; 0 when none.
     */
    public static long getSaveCloseOption(Context context, String seq) {
        return prefs(context).getLong(KEY_CLOSE + seq, 0);
    }

    /**
     * days -1 closes the event for good, otherwise for that many days from now.
     */
    public static void setSaveCloseOption(Context context, int seq, int days) {
        long value = (days == -1) ? -1 : System.currentTimeMillis() + days * ONE_DAY;
        prefs(context).edit().putLong(KEY_CLOSE + seq, value).commit();
    }

    public static long getSavedUpdateTime(Context context) {
        return prefs(context).getLong(KEY_UPDATE_TIME, 0);
    }

    public static void setSavedUpdateTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_UPDATE_TIME, time).commit();
    }
}
