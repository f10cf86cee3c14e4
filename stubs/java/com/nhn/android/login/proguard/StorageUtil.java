/*
 * Stand-in for the sign-in library's storage helper, which can't be had here: free space where
 * the log file goes.
 */
package com.nhn.android.login.proguard;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 저장 공간.
 */
public class StorageUtil {

    /**
     * Free bytes on external storage when it is mounted, otherwise on the data partition.
     */
    public static long getFreeSpace() {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        } else {
            dir = Environment.getDataDirectory();
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return dir.getUsableSpace();
        }
    }
}
