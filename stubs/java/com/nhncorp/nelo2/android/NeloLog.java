/*
 * Stand-in for the crash/log reporting library (NeloLog), which can't be had here: it sends
 * nothing and only logs (android.util.Log) what it is given, with the custom fields and user id
 * it was handed.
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

    /**
     * Records the collector settings in the log and answers true: there is nothing to connect to.
     */
    public static boolean init(Context context, String address, int port, String projectName, String version,
            String logSource) {
        Log.i(TAG, "init " + address + ":" + port + " project=" + projectName + " version=" + version
                + " source=" + logSource);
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
