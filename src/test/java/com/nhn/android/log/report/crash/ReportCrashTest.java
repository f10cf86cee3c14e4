package com.nhn.android.log.report.crash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nhn.android.appstore.common.util.AppstoreLocalUtils;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.appcore.DeviceInfo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A crash of the store reaches the crash log, with the device and the signed-in id. The
 * start sets the crash log up only when the app's native library directory is there, as it is on
 * a phone; this host has none (the native libraries can't be had), so the test puts the directory
 * in place and runs that step of the start again.
 */
public class ReportCrashTest extends StoreTestCase {

    private File libraries;
    private boolean made;
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void nativeLibraryDirectory() {
        RuntimeEnvironment.getApplication();
        libraries = new File((String) ReflectionHelpers.getStaticField(AppstoreLocalUtils.class, "LIB_PATH"));
        made = libraries.mkdirs();
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void removeIt() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        if (made) {
            libraries.delete();
        }
    }

    @Test
    public void aCrashReachesTheCrashLog() throws Exception {
        AppstoreAppCrashReport.init();
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NORMAL, "crash24", null, false);
        settle(300);

        final IllegalStateException crash = new IllegalStateException("broken");
        Thread worker = new Thread(() -> {
            throw crash;
        }, "worker24");
        worker.start();
        worker.join();

        ShadowLog.LogItem reported = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NeloLog")) {
            if (item.throwable == crash) {
                reported = item;
            }
        }
        assertNotNull(reported);
        assertTrue(reported.msg, reported.msg.contains("(worker24)"));
        assertTrue(reported.msg, reported.msg.contains("user=crash24"));
        assertTrue(reported.msg, reported.msg.contains("DEVICE_ID=" + DeviceInfo.getHashedDeviceID()));
    }
}
