/*
 * Stand-in for the thumbnail loader library, which can't be had here: the memory class the cache
 * sizes itself by.
 */
package com.nhn.android.thumbnail;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

    /**
     * The app's memory class in megabytes.
     */
    public static int getMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass();
    }
}
