/*
 * Stand-in for the push transport library's logger (com.nhn.nni.Logger), which can't be had here:
 * writes to android.util.Log under the transport's tag.
 */
package com.nhn.nni;

import android.util.Log;

public class Logger {

    public static void v(String msg) {
        Log.v(NNIConstant.TAG, msg);
    }

    public static void d(String msg) {
        Log.d(NNIConstant.TAG, msg);
    }

    public static void w(String msg) {
        Log.w(NNIConstant.TAG, msg);
    }

    public static void e(String msg) {
        Log.e(NNIConstant.TAG, msg);
    }

    public static void e(Throwable tr) {
        Log.e(NNIConstant.TAG, String.valueOf(tr), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(NNIConstant.TAG, msg, tr);
    }
}
