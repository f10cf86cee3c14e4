/*
 * Stand-in for the crash/log reporting library (NeloLog), which can't be had here: it sends
 * nothing and only logs (android.util.Log) what it is given, with the custom fields and user id
 * it was handed. From init on, a crash (an uncaught exception) is reported the same way before
 * the handler that was there before it gets the crash.
 */
package com.nhncorp.nelo2.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class NeloLog {

    private static final String TAG = "NeloLog";

    private static final Map<String, String> customMessages = new LinkedHashMap<String, String>();
    private static String userId = null;
    private static boolean crashReportOn = false;

    /**
     * Records the collector settings in the log and answers true: there is nothing to connect to.
     */
    public static boolean init(Context context, String address, int port, String projectName, String version,
            String logSource) {
        Log.i(TAG, "init " + address + ":" + port + " project=" + projectName + " version=" + version
                + " source=" + logSource);
        synchronized (NeloLog.class) {
            if (!crashReportOn) {
                crashReportOn = true;
                final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable crash) {
                        error(crash, "CRASH", String.valueOf(crash), thread.getName());
                        if (previous != null) {
                            previous.uncaughtException(thread, crash);
                        }
                    }
                });
            }
        }
        return true;
    }

    public static synchronized void putCustomMessage(String key, String value) {
        customMessages.put(key, value);
    }

    public static synchronized void setUserID(String id) {
        userId = id;
    }

    public static void error(String errorCode, String message, String location) {
        Log.e(TAG, describe(errorCode, message, location));
    }

    public static void error(Throwable tr, String errorCode, String message) {
        Log.e(TAG, describe(errorCode, message, null), tr);
    }

    public static void error(Throwable tr, String errorCode, String message, String location) {
        Log.e(TAG, describe(errorCode, message, location), tr);
    }

    private static synchronized String describe(String errorCode, String message, String location) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(errorCode).append("] ").append(message);
        if (location != null) {
            sb.append(" (").append(location).append(')');
        }
        sb.append(" user=").append(userId);
        sb.append(' ').append(customMessages);
        return sb.toString();
    }
}
