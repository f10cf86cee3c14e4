/*
 * Stand-in for the statistics library (nstatlog), which can't be had here: posted when an
 * activity pauses, it reports through the client (which only logs) how long passed between the
 * pause and the moment the task ran.
 */
package com.nhncorp.nstatlog.ace;

import android.app.Activity;
import android.util.Log;

public class TimeSaveTask implements Runnable {

    private static final String TAG = "TimeSaveTask";

    private final String screenName;
    private final AceClient client;
    private final long createdAt;

    public TimeSaveTask(Activity activity, AceClient client) {
        this.screenName = activity.getClass().getSimpleName();
        this.client = client;
        this.createdAt = System.currentTimeMillis();
    }

    @Override
    public void run() {
        long elapsed = System.currentTimeMillis() - createdAt;
        if (client != null) {
            client.timing(screenName, "activity", "pause", elapsed);
        } else {
            Log.d(TAG, screenName + " pause " + elapsed + "ms (no client)");
        }
    }
}
