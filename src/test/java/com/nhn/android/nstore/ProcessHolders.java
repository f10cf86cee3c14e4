package com.nhn.android.nstore;

import android.app.Application;

import com.nhn.android.download.DownloadRequest;

import java.lang.reflect.Field;

/**
 * The holders that keep the first context for the life of the process (AppContextHolder, the
 * download request). On a device each process has one application; here every test makes a new
 * one in the same class loader, so a test points them at its own application, as its process
 * start would have, and lets them go when it ends, so the next test's start sets them again.
 */
public final class ProcessHolders {

    private ProcessHolders() {
    }

    public static void holdThisApplication(Application app) {
        set(AppContextHolder.class, "context", app);
        set(AppContextHolder.class, "nstoreApplication", app);
        // made again on first use, for this application
        set(DownloadRequest.class, "mThis", null);
    }

    public static void release() {
        set(AppContextHolder.class, "context", null);
        set(AppContextHolder.class, "nstoreApplication", null);
        set(DownloadRequest.class, "mThis", null);
    }

    private static void set(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + "." + field, e);
        }
    }
}
