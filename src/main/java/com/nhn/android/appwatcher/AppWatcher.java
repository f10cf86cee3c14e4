/*
 * Loads the native library once per class load and exposes a native create call that takes a
 * Context and an AppWatcher subclass, which implements runWatchServer.
 */
package com.nhn.android.appwatcher;

import android.content.Context;
import android.util.Log;

public abstract class AppWatcher {
    private int mParentPid;
    private Context mContext;

    private static boolean isLoaded = false;

    static {
        loadLibrary();
    }

    public AppWatcher() {
        Log.e("AppWatcher", "mChildPid=" + mParentPid + ", mContext=" + (mContext==null));
    }

    public final int getParentPid() {
        return mParentPid;
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * isLoaded is set only after a successful load, so an UnsatisfiedLinkError leaves it false and
     * a later call tries the load again.
     */
    public static void loadLibrary() {
        try {
            if (!isLoaded) {
                System.loadLibrary(AppWatcherConstants.LIB_NAME);
                isLoaded = true;
            }
        } catch (UnsatisfiedLinkError e) {
            isLoaded = false;
            e.fillInStackTrace();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    public static native void create(Context context, Class<? extends AppWatcher> clazz);

    public abstract void runWatchServer();

}
