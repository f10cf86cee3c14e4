/*
 * Drives the store's download path end to end against the stub server: the detail page's
 * authorization, the download service fetching the APK, the hand-off to the package installer, the
 * installing and install-complete broadcasts, and the status report sent back. Each test starts
 * from the fresh process state and the bound download service that DownloadTestCase sets up.
 * Results are read from the local broadcasts it records and from the requests the stub server
 * logs. Other tests cover cancelling and pausing a download held mid-request with holdAnswers, a
 * stopped server, a signed-out user, the install watch timing out, and an installer under another
 * package name.
 */
package com.nhn.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginActionCode;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.system.AppstoreInstaller;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.Catalog;
import stubserver.StubStoreServer;

/** Download and install from the detail page's download button. */
public class DownloadInstallTest extends DownloadTestCase {

    /**
     * The endpoint the download service asks for the APK location. Its request count shows when a
     * download has started, and its last request shows which user asked.
     */
    private static final String GET_DOWNLOAD_URL = "/appStoreApp/appStore/getDownloadUrl.json";

    /**
     * Messages the authorizer posts to the handler in authorize. Each is copied with
     * Message.obtain because Android recycles a Message once handleMessage returns. Tests that
     * call authorize read the first entry.
     */
    private final List<Message> authorizations = new ArrayList<Message>();

    /** The checks the detail page asks for before a download of a free app (processDownloading). */
    private RequestAuthorizer authorize(Activity activity, AppInfo info) throws Exception {
        // The handler is bound to the main looper, which await idles, so the authorizer's results
        // are handled on the test's thread while it waits.
        Handler results = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                authorizations.add(Message.obtain(msg));
            }
        };
        RequestAuthorizer authorizer = new RequestAuthorizer(activity, results);
        // Asks for download authority with the flags the detail page passes and the app's age
        // grade. The result arrives asynchronously, so the helper waits until the first message is
        // in.
        authorizer.requestAuthority(RequestAuthorizer.MODE_DOWNLOAD, 0xf | 0x20 | 0x40, info.get("ageGrade"), info, false);
        await("the authorization", () -> !authorizations.isEmpty());
        return authorizer;
    }

    @Test
    public void freeAppIsDownloadedInstalledAndReported() throws Exception {
        // A signed-in buyer is needed: the authorization succeeds, and the download URL request
        // carries this user id.
        signIn("buyer4");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItemManagerInterface manager = startDownloadManager(page);
        AppInfo info = appDetail("100001");

        // The order count is taken before the checks, so the assertion below shows that the
        // authorization placed exactly one order for the free app.
        int orders = server.requestsTo("/purchase/apps/order.nhn").size();
        RequestAuthorizer authorizer = authorize(page, info);
        assertEquals(RequestAuthorizer.AUTHORIZATION_SUCCESS, authorizations.get(0).arg1);
        assertEquals(orders + 1, server.requestsTo("/purchase/apps/order.nhn").size());

        // startDownloadProcess
        info.commitIntoTable();
        // Follows startDownloadProcess in order: commit the app's row, update its install info,
        // then queue the app. The test takes a result above zero from addDownload as queued.
        authorizer.updateInstallInfo();
        assertTrue(manager.addDownload("100001", info.getTitle()) > 0);

        // The completed broadcast carries the saved file's path. Its bytes must equal the
        // catalog's APK for the app, which shows the file was written whole.
        Intent completed = awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100001");
        File apk = new File(completed.getStringExtra("downloadPath"));
        Catalog.App memo = server.catalog.byProductNo("100001");
        assertArrayEquals(server.catalog.apk(memo), Files.readAllBytes(apk.toPath()));
        List<StubStoreServer.Request> asked = server.requestsTo(GET_DOWNLOAD_URL);
        // The last download-URL request, the one this download made, was sent as the signed-in
        // buyer.
        assertEquals("buyer4", asked.get(asked.size() - 1).userId());

        // the installer is started for that file
        await("the installer", () -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        // peek waits without taking the intent, and getNext then takes it. The checks below show
        // the system installer was opened on the downloaded file's URI.
        Intent installer = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.packageinstaller", installer.getComponent().getPackageName());
        assertEquals(Uri.fromFile(apk), installer.getData());

        // the user confirms: the installer's progress screen comes up, then the system adds the package
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // With the installer's progress screen as the top running task, the test then waits for
        // ACTION_INSTALLING for this app.
        top.topActivity = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallAppProgress");
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        awaitLocalBroadcast("com.nhn.android.nstore.ACTION_INSTALLING", "100001");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shown while installing uses the product number, 100001, as its id.
        assertNotNull(Shadows.shadowOf(nm).getNotification(100001));
        // While installing, the stored install status reads 6. After the install-complete
        // broadcast it reads 1.
        assertEquals(6, StorePackageManager.getInstance().getPkgInstallStatus("100001"));
        // The package is put on the device before the package-added broadcast, in the same order
        // the system uses.
        install(memo.packageName, memo.versionCode);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, memo.packageName);

        awaitLocalBroadcast("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE", "100001");
        assertEquals(1, StorePackageManager.getInstance().getPkgInstallStatus("100001"));
        // The status report is sent asynchronously, so it is awaited. It must carry status 1 and
        // the installed version code, 12 for this catalog app.
        await("the installed report", () -> report("100001", "1") != null);
        assertEquals("12", report("100001", "1").param("appVerCd"));
    }

    @Test
    public void anInstallTheUserCancelsIsWatchedOnlyUntilTheInstallTimeOut() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItemManagerInterface manager = startDownloadManager(page);
        appDetail("100001").commitIntoTable();

        // the installer's progress screen came up, but the package never comes
        Intent installing = new Intent("com.nhn.android.nstore.ACTION_INSTALLING");
        installing.putExtra("downloadKey", "100001");
        installing.putExtra("package_name", server.catalog.byProductNo("100001").packageName);
        // ACTION_INSTALLING is sent by hand with the app's key and package, and no download runs.
        // The manager is expected to start its install-watch timer in response.
        AppstoreLocalBroadcastManager.getInstance(app).sendBroadcast(installing);
        await("the install watch", () -> manager.getTimer() != null);
        // Lets the main looper run for a while after the timer appears, then probes it. A timer
        // that still accepts a task is still watching.
        settle(300);
        assertTrue(watching(manager.getTimer()));

        // Moves the shadowed clock just past three minutes. By then the watch must have ended,
        // which watching detects as a refused schedule.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3).plusSeconds(1));
        await("the watch to end", () -> !watching(manager.getTimer()));
    }

    /** Whether the timer still runs (a cancelled one takes no task). */
    private static boolean watching(Timer timer) {
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so a successful
        // schedule means the timer still runs. The empty probe task, due in a minute, does nothing
        // when it fires.
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return true;
        } catch (IllegalStateException cancelled) {
            return false;
        }
    }

    /** The app status report of the app with the status, or null. */
    private static StubStoreServer.Request report(String appId, String status) {
        // Scans every logged status report and returns the first whose app id and status both
        // match. For example, report("100001", "1") finds the installed report.
        for (StubStoreServer.Request r : server.requestsTo("/appStoreApp/appStore/registerAppStatusV2.json")) {
            if (appId.equals(r.param("appId")) && status.equals(r.param("status"))) {
                return r;
            }
        }
        return null;
    }

    /** Queues the two apps the way startDownloadProcess does, with the first one held while it runs. */
    private DownloadItemManagerInterface queueWithFirstRunning(CountDownLatch[] hold) throws Exception {
        // A buyer id of its own, separate from the ones the other tests sign in with.
        signIn("buyer4b");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItemManagerInterface manager = startDownloadManager(page);
        AppInfo memo = appDetail("100001");
        AppInfo weather = appDetail("100002");
        memo.commitIntoTable();
        weather.commitIntoTable();
        int asked = server.requestsTo(GET_DOWNLOAD_URL).size();
        // From here on, answers to the download-URL request are held. The first download stays in
        // progress while the second waits in the queue. The latch is released by the test or, at
        // the latest, in tearDownDevice.
        hold[0] = holdAnswers(GET_DOWNLOAD_URL);
        manager.addDownload("100001", memo.getTitle());
        manager.addDownload("100002", weather.getTitle());
        // The count taken before queuing rises once the first download has asked for its URL. That
        // request is now blocked on the latch.
        await("the first download running", () -> server.requestsTo(GET_DOWNLOAD_URL).size() > asked);
        return manager;
    }

    @Test
    public void cancelOfTheRunningDownloadDropsItAndItsFile() throws Exception {
        CountDownLatch[] hold = new CountDownLatch[1];
        DownloadItemManagerInterface manager = queueWithFirstRunning(hold);

        // The cancel is issued first and the held answer is let through after it, so the cancel
        // reaches a download that is still running.
        manager.removeItem("100001");
        hold[0].countDown();

        // the queue goes on to the next app once the cancelled one has stopped
        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100002");
        // For the cancelled app there is neither a completed nor a failed broadcast, no APK file
        // remains, and its progress reads -1.
        assertNull(localBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100001"));
        assertNull(localBroadcast(DownloadService.ACTION_DOWNLOAD_FAILED, "100001"));
        assertFalse(new File(DownloadFileUtils.getFilePath(app, "100001.apk")).exists());
        assertEquals(-1, manager.getProgress("100001"));
    }

    @Test
    public void pauseOfTheRunningDownloadKeepsItsFileForResuming() throws Exception {
        CountDownLatch[] hold = new CountDownLatch[1];
        DownloadItemManagerInterface manager = queueWithFirstRunning(hold);

        // Same setup as the cancel test but with a pause. The partial APK stays, the stored status
        // reads 10 and progress reads -1, while the queue still completes the second app.
        manager.pauseItem("100001");
        hold[0].countDown();

        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100002");
        assertNull(localBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100001"));
        assertTrue(new File(DownloadFileUtils.getFilePath(app, "100001.apk")).exists());
        assertEquals(10, StorePackageManager.getInstance().getPkgInstallStatus("100001"));
        assertEquals(-1, manager.getProgress("100001"));
    }

    @Test
    public void serverFailureEndsInDownloadFailed() throws Exception {
        signIn("buyer4c");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItemManagerInterface manager = startDownloadManager(page);
        AppInfo info = appDetail("100001");
        info.commitIntoTable();

        // Stopping the stub server makes the download-URL request fail. The finally block restarts
        // it so later tests find it running.
        StubStoreServer.stop();
        try {
            manager.addDownload("100001", info.getTitle());
            Intent failed = awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_FAILED, "100001");
            // With no server to answer, the failed broadcast carries response code 0.
            assertEquals(0, failed.getIntExtra(DownloadService.EXTRA_INT_RESPONSE_CODE, -1));
        } finally {
            StubStoreServer.start();
        }
        // back to "not downloaded", with nothing left to install
        assertEquals(0, StorePackageManager.getInstance().getPkgInstallStatus("100001"));
        // The stored status reads 0 again, and no installer was started for the failed download.
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theDownloadProgressOfAnAppIsKept() throws Exception {
        appDetail("100001").commitIntoTable();

        // setDownloadProgress returns true for an app whose row was committed, and the value 40
        // reads back unchanged.
        assertTrue(StorePackageManager.getInstance().setDownloadProgress("100001", 40));
        assertEquals(40, StorePackageManager.getInstance().getDownloadProgress("100001"));
    }

    @Test
    public void signedOutTheDownloadAsksForSignInFirst() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo info = appDetail("100001");
        // Records the login events the listener receives, so the test can see the page being told
        // once sign-in happens.
        final List<LoginEventCode> events = new ArrayList<LoginEventCode>();
        AppstoreLoginEventListener afterLogin = new AppstoreLoginEventListener() {
            @Override
            public boolean onShowLoginActivity() {
                return false;
            }

            @Override
            public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
                events.add(eventCode);
            }

            @Override
            public void onLoginCookieClear() {
            }
        };

        // processDownloading: the sign-in screen comes first
        assertEquals(LoginActionCode.START_LOGIN_ACTIVITY, LoginManager.getInstance().needToLogin(page, 6000, afterLogin));
        // needToLogin started the sign-in activity on the page. The test takes that intent and
        // checks its class.
        Intent signIn = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(), signIn.getComponent().getClassName());

        // nor do the checks let it through
        int profiles = server.requestsTo("/appStoreApp/appStore/getAppProfiles.json").size();
        authorize(page, info);
        assertEquals(RequestAuthorizer.FAIL_NOT_LOGGED_IN, authorizations.get(0).arg1);
        assertEquals(profiles, server.requestsTo("/appStoreApp/appStore/getAppProfiles.json").size());

        // signing in there hands the page back its download
        NLoginManager.loginOnDevice(page, LoginType.NORMAL, "buyer4d", null, false);
        // loginOnDevice works asynchronously, so the test waits until the listener sees
        // EVENT_LOGIN. The listener is then removed from the LoginManager instance, where it would
        // otherwise stay registered.
        await("the login event", () -> events.contains(LoginEventCode.EVENT_LOGIN));
        LoginManager.getInstance().removeLoginEventListener(afterLogin);
    }

    @Test
    public void aDeviceWhoseInstallerHasAnotherNameStillGetsTheInstallScreen() throws Exception {
        // An installer under a different package name. Only its intent filter for file URIs with
        // the APK MIME type lets it be found.
        ComponentName installer = new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
        apks.addCategory(Intent.CATEGORY_DEFAULT);
        apks.addDataScheme("file");
        apks.addDataType("application/vnd.android.package-archive");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(installer);
        pm.addIntentFilterForActivity(installer, apks);
        // checkActivities makes starting an activity with no match fail, so both install intents
        // must resolve to this installer.
        Shadows.shadowOf(app).checkActivities(true);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = File.createTempFile("memo", ".apk");

        // Both install paths, a download's install and the store's own update, are checked against
        // the same registered installer and the same file.
        AppstoreInstaller.installAutoInstallManger(apk.getPath(), null, page); // a download's install
        AppstoreInstaller.installWhenUpdateSuccess(app, apk.getPath()); // the store's own update
        for (Intent started : new Intent[] { Shadows.shadowOf(page).getNextStartedActivity(), Shadows.shadowOf(app).getNextStartedActivity() }) {
            // Each started intent must resolve to the registered installer and carry the APK's
            // file URI.
            assertEquals(installer, started.resolveActivity(app.getPackageManager()));
            assertEquals(Uri.fromFile(apk), started.getData());
        }
    }
}
