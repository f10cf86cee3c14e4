/*
 * Stand-in for the push transport's version checker (NNIVersionChecker), which can't be had here.
 * Only this app's transport service exists on the device in this build, so it is always the
 * latest one.
 */
package com.nhn.nni.upgrade;

import android.content.Context;

public class NNIVersionChecker {

    public static boolean isLatestService(Context context) {
        return true;
    }
}
