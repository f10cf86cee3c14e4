/*
 * Handler for the OTP screen. what 0 starts a new OtpLoadTask, built with null, unless one exists
 * and is still loading. what 1 starts the countdown after one second, and other codes are ignored.
 */
package com.nhn.android.login.proguard;

import android.os.Handler;
import android.os.Message;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.ui.NLoginGlobalOTPViewActivity;

public class OtpMessageHandler extends Handler {
    final NLoginGlobalOTPViewActivity activity;

    public OtpMessageHandler(final NLoginGlobalOTPViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A task that is missing or finished allows a new load. A repeat request while one
                // is loading is only logged.
                if (NLoginGlobalOTPViewActivity.getLoadTask(activity) != null && NLoginGlobalOTPViewActivity.isLoading(activity)) {
                    Logger.d("NLoginGlobalOTPViewActivity", "Already loading One-time Number");
                } else {
                    NLoginGlobalOTPViewActivity.setLoadTask(activity, activity.new OtpLoadTask(null));
                    NLoginGlobalOTPViewActivity.getLoadTask(activity).execute();
                }
                break;

            case 1:
                // Here the countdown restart waits a full second, the same as one tick.
                NLoginGlobalOTPViewActivity.getHandler(activity).postDelayed(activity.timerRunnable, 1000);
                break;

            default:
                break;
        }
    }
}
