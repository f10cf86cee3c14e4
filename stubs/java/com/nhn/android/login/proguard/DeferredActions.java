/*
 * Stand-in for the sign-in library's deferred actions, which can't be had here: screens to open
 * once a sign-in succeeds, and the executor the library's background work runs on.
 */
package com.nhn.android.login.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.nhn.android.login.NLoginManager;

import java.util.concurrent.Executor;

/**
 * 로그인 후 실행할 작업.
 */
public class DeferredActions {

    /**
     * A screen to open later. It is ready while it holds an intent and runs once.
     */
    public static class Action {
        private Intent intent;

        public Action(Intent intent) {
            this.intent = intent;
        }

        public synchronized boolean getReadyStatus() {
            return intent != null;
        }

        public synchronized void run(Context context) {
            if (intent == null) {
                return;
            }
            Intent toStart = intent;
            intent = null;
            if (!(context instanceof Activity)) {
                toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(toStart);
        }
    }

    /** Run by the sign-in screens after a successful sign-in. */
    public static Action loginSuccessAction = null;
    /** Run by the in-app browser after a web sign-in. */
    public static Action pendingAction = null;
    /** Run when the sign-in info screen opens. */
    public static Action signInInfoStartAction = null;

    private static Executor executor = null;

    /**
     * Sets the library up for this app: keeps the application context for the kept sign-in and
     * clears the actions left from before.
     */
    public static synchronized void init(Context context) {
        NLoginManager.init(context);
        loginSuccessAction = null;
        pendingAction = null;
        signInInfoStartAction = null;
    }

    public static synchronized void setExecutor(Executor service) {
        executor = service;
    }

    /**
     * The executor set by the app, or AsyncTask's thread pool.
     */
    public static synchronized Executor getExecutor() {
        return executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
