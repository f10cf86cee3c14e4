/*
 * One-second countdown for the one-time login number screen. Each run reads the remaining expiry,
 * shows it, and posts the activity's timer runnable again one second later. At zero or below it
 * sends message 0 to the activity's handler, which starts loading a new number.
 */
package com.nhn.android.login.proguard;

import android.os.Message;

import com.nhn.android.login.ui.NLoginGlobalOneTimeLoginNumViewActivity;

public class OneTimeNumberCountdownRunnable implements Runnable {
    long ex;
    Message pendingMessage;
    final NLoginGlobalOneTimeLoginNumViewActivity activity;

    public OneTimeNumberCountdownRunnable(final NLoginGlobalOneTimeLoginNumViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The expiry is read fresh on each tick and cut to int for display.
        ex = NLoginGlobalOneTimeLoginNumViewActivity.getOneTimeLoginNumber(activity).getExpires();
        NLoginGlobalOneTimeLoginNumViewActivity.setRemainingTime(activity, (int) ex);
        if (ex > 0) {
            NLoginGlobalOneTimeLoginNumViewActivity.getHandler(activity).postDelayed(activity.timerRunnable, 1000);
        } else {
            pendingMessage = NLoginGlobalOneTimeLoginNumViewActivity.getHandler(activity).obtainMessage(0, null);
            NLoginGlobalOneTimeLoginNumViewActivity.getHandler(activity).sendMessage(pendingMessage);
        }
    }
}
