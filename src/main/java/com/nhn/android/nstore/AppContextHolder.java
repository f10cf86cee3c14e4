/*
 * Keeps one process-wide Context and one Application in static fields so any code can reach them
 * without passing them around. Each field is filled by its setter only while it is still null;
 * later calls are ignored apart from an info log. The getters throw a NullPointerException with a
 * message until the matching setter has run, so the setters must be called before any code uses
 * get() or getApplication().
 */
package com.nhn.android.nstore;

import android.app.Application;
import android.content.Context;

import com.nhn.android.log.NLogger;

/**
 * <pre>
 * context holder (단말에서 app이 execute되면 context를 설정하고, get() method로 단일 객체의 context를 리턴하도록 함)
 * </pre>
 */
public class AppContextHolder {

    private static final String TAG = "appstore/AppContextHolder";
    private static Context context = null;
    private static Application nstoreApplication = null;

    public static void setContext(Context appContext) {
        // Only the first non-null value sticks; passing null here leaves the field empty, so a
        // later call can still set it.
        if (context == null) {
            context = appContext;
        } else {
            NLogger.i(TAG, "이미 context가 설정되어 있습니다. : " + context.toString());
        }
    }

    public static void setApplication(Application appContext) {
        if (nstoreApplication == null) {
            nstoreApplication = appContext;
        } else {
            NLogger.i(TAG, "이미 nStoreApplication가 설정되어 있습니다. : " + nstoreApplication.toString());
        }
    }

    /**
     * Fails fast with a described exception instead of returning null, so a missing setup call
     * shows up at the caller.
     */
    public static Context get() {
        if (context == null) {
            throw new NullPointerException("application context가 null입니다. AppContextHolder에 context가 설정되어 있는지 확인하세요");
        }
        return context;
    }

    public static Application getApplication() {
        if (nstoreApplication == null) {
            throw new NullPointerException("application 가 null입니다. AppContextHolder에 application가 설정되어 있는지 확인하세요");
        }
        return nstoreApplication;
    }
}
