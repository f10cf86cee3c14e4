/*
 * Message handler for the one-time login number screen. what 0 starts a new OneTimeLoginNumberTask
 * unless one exists and is still loading. what 1 starts the countdown after 50 ms, and other codes
 * are ignored.
 */
package com.nhn.android.login.proguard;

import android.os.Handler;
import android.os.Message;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.ui.NLoginGlobalOneTimeLoginNumViewActivity;

public class OneTimeNumberMessageHandler extends Handler {
    final NLoginGlobalOneTimeLoginNumViewActivity activity;

    public OneTimeNumberMessageHandler(final NLoginGlobalOneTimeLoginNumViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Both checks are needed so that a finished or never-created task does not block a
                // reload. A repeat request while loading is only logged.
                if (NLoginGlobalOneTimeLoginNumViewActivity.getLoadTask(activity) != null && NLoginGlobalOneTimeLoginNumViewActivity.isLoading(activity)) {
                    Logger.d("NLoginGlobalOneTimeLoginNumViewActivity", "Already loading One-time Number");
                } else {
                    NLoginGlobalOneTimeLoginNumViewActivity.setLoadTask(activity, activity.new OneTimeLoginNumberTask());
                    NLoginGlobalOneTimeLoginNumViewActivity.getLoadTask(activity).execute();
                }
                break;

            case 1:
                // The 50 ms delay starts the countdown almost at once, rather than waiting a full
                // one-second tick.
                NLoginGlobalOneTimeLoginNumViewActivity.getHandler(activity).postDelayed(activity.timerRunnable, 50);
                break;

            default:
                break;
        }
    }
}
