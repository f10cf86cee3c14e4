/*
 * Stand-in for the sign-in library's app-active check screen, which can't be had here: a screen
 * that notes whether the app is in front and closes once the app has stayed in the background.
 */
package com.nhn.android.login.ui;

import android.os.Bundle;
import android.os.Handler;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AppActiveCheckRunnable;

/**
 * 앱 활성 상태 확인 화면.
 */
public class NLoginGlobalAppActiveCheckActivity extends NLoginGlobalDefaultActivity {

    /**
     * How long the app may stay in the background before the check counts it as paused.
     */
    private static final long PAUSE_CHECK_DELAY_MILLIS = 1000;

    private final Handler handler = new Handler();
    private final Runnable pauseCheck = new AppActiveCheckRunnable(this);
    private boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyAppState(this, "create");
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        handler.removeCallbacks(pauseCheck);
        notifyAppState(this, "resume");
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        handler.postDelayed(pauseCheck, PAUSE_CHECK_DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pauseCheck);
        super.onDestroy();
    }

    /**
     * Logs the state; "pause" while the screen is still in the background closes it with
     * RESULT_CANCELED.
     */
    public static void notifyAppState(NLoginGlobalAppActiveCheckActivity activity, String state) {
        Logger.c("NLoginGlobalAppActiveCheckActivity", "app state:" + state);
        if ("pause".equals(state) && activity.paused && !activity.isFinishing()) {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }
}
