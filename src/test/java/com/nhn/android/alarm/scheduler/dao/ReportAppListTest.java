/*
 * Tests send the daily collect alarm into SchedulerService and check its two requests to the stub
 * server: the installed-app list and the device id. One test checks how HttpSession reports an
 * error page. Another checks that two overlapping runs each release their own wake lock.
 */
package com.nhn.android.alarm.scheduler.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.provider.Settings;

import com.nhn.android.alarm.scheduler.SchedulerConstants;
import com.nhn.android.alarm.scheduler.SchedulerService;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.network.HttpSession;
import com.nhn.android.network.HttpSessionHandler;
import com.nhn.android.nstore.appcore.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPowerManager;

import stubserver.StubStoreServer;

/** The daily report of the installed apps and of the device id. */
public class ReportAppListTest extends DownloadTestCase {

    @Test
    public void theDailyAlarmSendsTheInstalledAppsAndTheDeviceId() throws Exception {
        // a phone without an IMEI has its Android id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2a9c71d04b8f36");
        signIn("reporter24");
        install("com.example.memo", 10);
        // Request counts are taken before the alarm, so the new request is found by index whatever
        // sign-in and install sent before it.
        int lists = server.requestsTo("/pcinfo").size();
        int ids = server.requestsTo("/appStoreApp/appStore/sendDeviceId.json").size();

        app.sendBroadcast(new Intent(SchedulerConstants.ACTION_ALARM_APP_COLLECT));
        settle(50);
        runNextStartedService(SchedulerService.class);

        StubStoreServer.Request list = awaitRequests("/pcinfo", lists + 1).get(lists);
        assertEquals("applist", list.param("type"));
        String device = DeviceInfo.getUniqueDeviceId(); // the hash of that id
        // The 32-character id appears both as the list's ni parameter and as the deviceId in the
        // separate sendDeviceId request.
        assertEquals(32, device.length());
        assertEquals(device, list.param("ni"));
        PackageInfo memo = app.getPackageManager().getPackageInfo("com.example.memo", 0);
        // data joins one record per app with "|". Each record is package, first install time,
        // version code and label, so the memo record carries its real install time and version 10.
        List<String> records = Arrays.asList(list.param("data").split("\\|"));
        assertTrue(records.toString(), records.contains("com.example.memo," + memo.firstInstallTime + ",10,간단 메모"));

        StubStoreServer.Request id = awaitRequests("/appStoreApp/appStore/sendDeviceId.json", ids + 1).get(ids);
        assertEquals("reporter24", id.userId());
        assertEquals(device, id.param("deviceId"));
    }

    @Test
    public void aReportTheServerAnswersWithAnErrorPageIsAFailure() throws Exception {
        // Results may arrive on another thread, hence the synchronized list.
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        HttpSession session = new HttpSession(new HttpSessionHandler() {
            @Override public void onResult(int code, Object data) { codes.add(code); }
            @Override public void onProgress(int code, Object data) { }
        });
        session.create(HttpSession.METHOD_POST);
        // the server knows no such path: 404 with an error body
        assertTrue(session.open(server.url("/pcinfo/none")));
        await("the answer", () -> !codes.isEmpty());
        // onResult is called exactly once, with 400 instead of the HTTP status.
        assertEquals(Collections.singletonList(400), codes);
    }

    @Test
    public void aSecondRunStartedWhileTheFirstSendsLeavesNoWakeLockHeld() throws Exception {
        int lists = server.requestsTo("/pcinfo").size();
        // Holds back /pcinfo answers until the latch counts down, so the second run starts while
        // the first is still sending.
        CountDownLatch held = holdAnswers("/pcinfo");
        // One service instance gets both starts, as the platform delivers a second start to a
        // service that is already running.
        SchedulerService service = Robolectric.buildService(SchedulerService.class).create().get();
        PowerManager.WakeLock[] locks = new PowerManager.WakeLock[2];
        for (int startId = 1; startId <= 2; startId++) {
            app.sendBroadcast(new Intent(SchedulerConstants.ACTION_ALARM_APP_COLLECT));
            settle(50);
            // Each alarm broadcast takes a new wake lock. The latest one right after the broadcast
            // belongs to that run.
            locks[startId - 1] = ShadowPowerManager.getLatestWakeLock();
            Intent start = Shadows.shadowOf(app).getNextStartedService();
            // Other services may have been started too. Starts are skipped until the one with the
            // collect action is found.
            while (!"com.nhn.android.appstore.service.app_collect".equals(start.getAction())) {
                start = Shadows.shadowOf(app).getNextStartedService();
            }
            // Distinct startIds 1 and 2, as the platform gives to overlapping starts.
            service.onStartCommand(start, 0, startId);
            awaitRequests("/pcinfo", lists + startId);
        }
        held.countDown();
        // Both locks, not just the latest, have to end up released once the held answers go out.
        await("both wake locks released", () -> !locks[0].isHeld() && !locks[1].isHeld());
    }
}
