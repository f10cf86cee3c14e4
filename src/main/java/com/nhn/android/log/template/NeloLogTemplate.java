/*
 * Sends every level to Logcat, and sends errors to NELO through NeloLog under the fixed
 * APPSTORE_ERROR_LOG code. The e overloads report to NELO only while Wi-Fi is connected and the
 * keyErrorReport preference allows it. The f overloads report with no such check. Reports carry
 * extra text built from the tag and a LogDeviceInfo taken from the calling thread.
 */
package com.nhn.android.log.template;

import android.util.Log;

import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.log.LogDeviceInfo;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhncorp.nelo2.android.NeloLog;

public class NeloLogTemplate implements LogTemplate {


    private static final String ERROR_CODE = "APPSTORE_ERROR_LOG";

    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void w(String tag, String msg) {

        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {

        // Both conditions gate only the NELO report; Log.e below runs in every case.
        if (NetworkUtil.isWifiConnected() && isAvailableSendLog()) {
            String extraInfo = generateExtraInfo(tag, null);
            NeloLog.error(ERROR_CODE, msg, extraInfo);
        }
        Log.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {

        if (NetworkUtil.isWifiConnected() && isAvailableSendLog()) {
            String extraInfo = generateExtraInfo(tag, tr);
            NeloLog.error(tr, ERROR_CODE, msg, extraInfo);
        }
        Log.e(tag, msg, tr);
    }

    public void f(String tag, String msg) {
        String extraInfo = generateExtraInfo(tag, null);
        NeloLog.error(ERROR_CODE, msg, extraInfo);
        Log.e(tag, msg);

    }

    /**
     * Unlike the other reporting paths, this one sends no extra info string.
     */
    public void f(String tag, String msg, Throwable tr) {
        NeloLog.error(tr, ERROR_CODE, msg);
        Log.e(tag, msg, tr);
    }

    /**
     * Builds "- TAG : <tag>" followed by the device description, and echoes the result at debug
     * level. The tr argument is not read.
     */
    private String generateExtraInfo(String tag, Throwable tr) {
        LogDeviceInfo crashReportData = new LogDeviceInfo(Thread.currentThread());

        StringBuilder toBeautifiedMessage = new StringBuilder();
        toBeautifiedMessage.append("- TAG : ");
        toBeautifiedMessage.append(tag);
        toBeautifiedMessage.append(crashReportData.toBeautifiedMessage());

        String extraInfo = toBeautifiedMessage.toString();
        Log.d(tag, "[NELO2] sending extra info : " + extraInfo);
        return extraInfo;
    }

    private boolean isAvailableSendLog() {
        // A missing preference counts as enabled, so reporting is on until the user turns it off.
        return StorePreferenceManager.getBooleanValue("keyErrorReport", true);
    }
}
