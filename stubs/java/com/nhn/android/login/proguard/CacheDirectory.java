/*
 * Stand-in for the sign-in library's cache directory helper, which can't be had here: where the
 * library writes its log and temporary files.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import java.io.File;

/**
 * 캐시 디렉토리.
 */
public class CacheDirectory {

    /**
     * Directory for log files, ending in a separator: the app's external cache when there is one,
     * otherwise its internal cache.
     */
    public static String getPath(Context context) {
        File dir = null;
        try {
            dir = context.getExternalCacheDir();
        } catch (Exception e) {
            dir = null;
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String path = dir.getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * The app's internal cache directory, for temporary files.
     */
    public static String getCachePath(Context context) {
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
