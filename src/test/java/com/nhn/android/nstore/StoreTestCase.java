package com.nhn.android.nstore;

import static org.junit.Assert.fail;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubStoreServer;

/**
 * Runs under Robolectric with the stand-in store server up before the application starts. The
 * application is made on first use, once the host's storage has free space.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public abstract class StoreTestCase {

    protected static StubStoreServer server;

    @BeforeClass
    public static void startServer() {
        server = StubStoreServer.start();
    }

    /** Free blocks (of 4 kB) on the data directory when the process starts: 1 GB, as on a phone with room. */
    protected int freeDataBlocks() {
        return 1 << 18;
    }

    /**
     * Each test is a new process start here: the data directory has free space before the
     * application's start checks it, the process-wide holders follow this test's application, and
     * the app keeps its downloads and icons on external storage, as on a phone.
     */
    @Before
    public void startProcess() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, freeDataBlocks(), freeDataBlocks());
        ProcessHolders.holdThisApplication(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void endProcess() {
        ProcessHolders.release();
    }

    /**
     * The store's own web host, as the home's web view knows it (its links stay in the app's pages
     * instead of opening the mini browser).
     */
    protected static String storeWebHost() {
        try {
            java.lang.reflect.Field hosts = com.nhn.android.nstore.common.ui.NStoreWebViewFragment.class
                    .getDeclaredField("NOT_OPEN_MINIBROWSER_URL");
            hosts.setAccessible(true);
            return ((String[]) hosts.get(null))[0];
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the server has served n requests to path (or fails after 10 s). */
    protected static List<StubStoreServer.Request> awaitRequests(String path, int n) {
        long end = System.currentTimeMillis() + 10000;
        while (server.requestsTo(path).size() < n) {
            if (System.currentTimeMillis() > end) {
                fail("the server got " + server.requestsTo(path).size() + " requests to " + path);
            }
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        return server.requestsTo(path);
    }

    /** Idles the main looper for a while, letting background work post back. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
    }

    /** Starts the next service the app asked for, as Android would: the host here runs none by itself. */
    @SuppressWarnings("unchecked")
    protected static <T extends Service> T runNextStartedService(Class<T> type) throws Exception {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !type.getName().equals(resolve(intent))) {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        if (intent == null) {
            fail("no start of " + type.getName());
        }
        T service = Robolectric.buildService(type, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private static String resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
