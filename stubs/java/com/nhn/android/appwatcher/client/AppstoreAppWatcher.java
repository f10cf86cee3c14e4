/*
 * Stand-in for the app-watcher client, which can't be had here: the real watcher runs in a native
 * library (appwatcherLib) that AppWatcher.create starts. Without that library nothing calls
 * runWatchServer, and when something does it only logs.
 */
package com.nhn.android.appwatcher.client;

import android.util.Log;

import com.nhn.android.appwatcher.AppWatcher;

public class AppstoreAppWatcher extends AppWatcher {

    private static final String TAG = "AppstoreAppWatcher";

    public AppstoreAppWatcher() {
        super();
    }

    @Override
    public void runWatchServer() {
        Log.i(TAG, "runWatchServer: the native watch server is not available, nothing is watched (parent pid "
                + getParentPid() + ")");
    }
}
