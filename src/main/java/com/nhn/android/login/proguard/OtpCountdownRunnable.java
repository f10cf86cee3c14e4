/*
 * Per-second countdown for the OTP screen. Each run reads the OTP expiry and shows it, then either
 * refreshes the OTP or posts the activity's timer runnable for the next tick one second later.
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.ui.NLoginGlobalOTPViewActivity;

public class OtpCountdownRunnable implements Runnable {
    long ex;
    final NLoginGlobalOTPViewActivity activity;

    public OtpCountdownRunnable(NLoginGlobalOTPViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ex = NLoginGlobalOTPViewActivity.getOtpInfo(activity).getExpires();
        NLoginGlobalOTPViewActivity.updateRemainingTime(activity, (int) ex);
        if (LoginConfig.verboseLogging) {
            Logger.c("NLoginGlobalOTPViewActivity", "ex:" + ex + ", isRef:" + NLoginGlobalOTPViewActivity.getOtpInfo(activity).isRefreshable());
        }

        // Refresh fires only on a tick that reads exactly 60 while the OTP is refreshable. A tick
        // reading 61 followed by one reading 59 never refreshes. On the refresh branch this
        // runnable posts no next tick.
        if (60l == ex && NLoginGlobalOTPViewActivity.getOtpInfo(activity).isRefreshable()) {
            NLoginGlobalOTPViewActivity.refreshOtp(activity);
        } else {
            NLoginGlobalOTPViewActivity.getHandler(activity).postDelayed(activity.timerRunnable, 1000);
        }
    }
}
