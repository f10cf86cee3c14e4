package com.nhn.android.appstore.common.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.nhn.android.login.NLoginConfigurator;

/**
 * 앱스토어의 activity는 디바이스 회전에 의해 activity의 onCreate가 다시 실행 되지 않도록 한다. activity에서는 다시 그려지지 않아야 하는
 * 경우가 대부분이며 복잡하고 어떤 조건에서는 다시 그려지면 안되기 때문에 그 utility class.
 *
 */
public class ScreenOrientationLocker {

    /**
     * 현재 orientation으로 화면 방향을 고정한다.
     *
     * @param activity
     * @return 현재 orientation 값
     */
    public static int lock(Activity activity) {
        // Reads the current Configuration.ORIENTATION_* value, so the lock keeps whichever way the
        // screen is held right now.
        int orientation = activity.getResources().getConfiguration().orientation;
        lockOrientation(activity, orientation);
        return orientation;
    }

    /**
     * 지정된 orientation으로 설정한다.
     *
     * @param activity
     * @return 현재 orientation 값
     */
    public static int lock(Activity activity, int orientation) {
        // Expects a Configuration.ORIENTATION_* value, not an ActivityInfo.SCREEN_ORIENTATION_*
        // constant. Any other value leaves the requested orientation unchanged but is still
        // returned.
        lockOrientation(activity, orientation);
        return orientation;
    }

    private static void lockOrientation(Activity activity, int orientation) {
        // The SENSOR_ variants still allow a 180 degree flip within the same orientation.
        // ORIENTATION_UNDEFINED and other values fall through with no change.
        switch (orientation) {
            case (Configuration.ORIENTATION_PORTRAIT):
                /*
                 * 스크린 orientation을 portrait로 고정한다.
                 */
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case (Configuration.ORIENTATION_LANDSCAPE):
                /*
                 * 스크린 orientation을 landscape로 고정한다.
                 */
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    /**
     * NaverLoginLib의 orientation을 현재 orientation으로 고정하여 준다.
     *
     * @param activity
     */
    public static void lockNaverLogin(Activity activity) {
        // Same mapping as lockOrientation, applied to the login library instead of an activity. It
        // stays in effect until releaseNaverLogin is called.
        int orientation = activity.getResources().getConfiguration().orientation;
        switch (orientation) {
            case (Configuration.ORIENTATION_PORTRAIT):
                /*
                 * 스크린 orientation을 portrait로 고정한다.
                 */
                NLoginConfigurator.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case (Configuration.ORIENTATION_LANDSCAPE):
                /*
                 * 스크린 orientation을 landscape로 고정한다.
                 */
                NLoginConfigurator.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    /**
     * NaverLoginLib의 orientation 고정을 해제하여 준다.
     */
    public static void releaseNaverLogin() {
        NLoginConfigurator.releaseOrientation();
    }
}
