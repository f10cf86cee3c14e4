/*
 * Factory whose two overloads each build a new DownloadItemManager on every call, from either an
 * Activity or an Application.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.app.Application;

public class DownloadItemManagerSelector {
    public static DownloadItemManagerInterface getInstance(final Activity context) {
        return new DownloadItemManager(context);
    }

    public static DownloadItemManagerInterface getInstance(final Application context) {
        return new DownloadItemManager(context);
    }
}
