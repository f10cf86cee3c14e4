/*
 * Returns the shared DownloadRequest singleton, or null when application is null.
 */
package com.nhn.android.download;

import android.app.Application;

public class DownloadRequestSelector {
    public static DownloadRequestInterface getInstance(Application application, boolean local) {
        return DownloadRequest.getInstance(application, local);
    }
}
