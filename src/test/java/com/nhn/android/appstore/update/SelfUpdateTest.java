/*
 * Exercises the store's self-update from notice to installer. Setup broadcasts a sticky battery
 * reading of 80 out of 100 and signs the installed store with a Signature. It also registers, at
 * the path where the release is expected, an archive of version 2 signed with that same Signature.
 * Each test posts an update notice, then triggers the update through the scheduler alarm, the home
 * screen's forced popup or direct calls to AppStoreAppUpdateBO. It checks the downloaded file, the
 * notification's installer intent or the dialog shown. The release download completes under the
 * download key "1".
 */
package com.nhn.android.appstore.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.nhn.android.alarm.scheduler.SchedulerConstants;
import com.nhn.android.alarm.scheduler.SchedulerService;
import com.nhn.android.download.AppstoreLocalBroadcastManager;
import com.nhn.android.download.DownloadRequestSelector;
import com.nhn.android.download.DownloadService;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.NoticeEventEndpoints;

/** The store fetches its newer release from the download host and has it installed. */
public class SelfUpdateTest extends DownloadTestCase {

    /**
     * Path of the release archive on the download host; the alarm test expects exactly one more
     * request to it.
     */
    private static final String RELEASE_APK = "/apk/1_2/AppStore.apk";
    /**
     * Endpoint asked for the release's URL; holding its answers keeps the release download in
     * progress.
     */
    private static final String DOWNLOAD_URL = "/appStoreApp/appStore/getDownloadUrl.json";

    /**
     * Where the release archive lands; setup registers the archive's package info for this path.
     */
    private File storeApk;

    /**
     * A full battery, and the platform's reading of the store's release archive: version 2,
     * signed with the installed store's key.
     */
    @Before
    public void fullBatteryAndTheStoreKey() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Sticky, so a later registerReceiver with a null receiver still returns it; level 80 out
        // of scale 100 reads as 80 percent.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        NaverNoticeManager.getInstance().finish();

        // The same Signature object is given to the installed package and the archive, so a
        // signature comparison between them matches.
        Signature storeKey = new Signature("308201a2a003020102");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { storeKey };
        storeApk = new File(UICommonProfile.getInstance().getExternalTemporarisFolder(app), "AppStore.apk");
        PackageInfo release = new PackageInfo();
        release.packageName = app.getPackageName();
        // Version 2 is the version each test posts in its update notice.
        release.versionCode = 2;
        release.signatures = new Signature[] { storeKey };
        pm.setPackageArchiveInfo(storeApk.getPath(), release);
    }

    @After
    public void clearTheBoard() {
        NoticeEventEndpoints.clearNotices();
        // a required update clicked here is remembered for this process only; the next test starts a new one
        ReflectionHelpers.setStaticField(NaverNoticeManager.class, "isUpdateRequired", false);
    }

    @Test
    public void theThreeHourAlarmDownloadsTheReleaseAndOffersItsInstall() throws Exception {
        // Arguments as posted: target "appstore", version 2, name "1.1.0", not forced, then title
        // and body.
        NoticeEventEndpoints.postUpdateNotice("appstore", 2, "1.1.0", false, "업데이트 안내", "새 버전이 나왔습니다.");
        // Fetches of the archive so far; the alarm must add exactly one.
        int fetched = server.requestsTo(RELEASE_APK).size();

        app.sendBroadcast(new Intent(SchedulerConstants.ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT));
        // Lets the alarm's receiver start the scheduler service before the next started service is
        // run.
        settle(100);
        runNextStartedService(SchedulerService.class);
        // Waits for the completion broadcast carrying download key "1".
        Intent completed = awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "1");
        assertEquals(storeApk.getPath(), completed.getStringExtra("downloadPath"));
        assertEquals(fetched + 1, server.requestsTo(RELEASE_APK).size());
        assertTrue(storeApk.length() > 0);

        // the notification's tap opens the package installer on the release
        await("the store update notification", () -> storeNotification() != null);
        // The notification's content intent must target the package installer, with the archive's
        // file URI as its data.
        Intent install = Shadows.shadowOf(storeNotification().contentIntent).getSavedIntent();
        assertEquals("com.android.packageinstaller", install.getComponent().getPackageName());
        assertEquals(Uri.fromFile(storeApk), install.getData());
    }

    @Test
    public void aForcedUpdateOffersNoWayOutAndInstallsTheRelease() throws Exception {
        // The true flag posts this notice as a forced update.
        NoticeEventEndpoints.postUpdateNotice("appstore", 2, "1.1.0", true, "필수 업데이트", "새 버전을 설치해야 합니다.");
        // Rebuilds the local broadcast managers for this test's application before the home screen
        // starts.
        localBroadcastsOfThisProcess();

        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class).setup().get();
        await("the update popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // The forced flag is stored as "Y"; "N" is the default when nothing was stored.
        assertEquals("Y", StorePreferenceManager.getStringValue("key_appstore_force_yn", "N"));
        assertFalse(Shadows.shadowOf(popup).isCancelable());
        // A forced update hides the positive "later" button and the dialog can't be cancelled, so
        // the neutral button is the only way on.
        assertEquals(View.GONE, popup.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility()); // no "later"

        popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The installer is started on the application context, so the app shadow is polled for it.
        await("the installer", () -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.packageinstaller", installer.getComponent().getPackageName());
        assertEquals(Uri.fromFile(storeApk), installer.getData());
        assertTrue(home.isNeedSelfUpgrade());
    }

    @Test
    public void anUpdateAskedForWhileTheReleaseDownloadsLeavesNoProgressOnScreen() throws Exception {
        NoticeEventEndpoints.postUpdateNotice("appstore", 2, "1.1.0", false, "업데이트 안내", "새 버전이 나왔습니다.");
        int asked = server.requestsTo(DOWNLOAD_URL).size();
        holdAnswers(DOWNLOAD_URL);
        // Starts the release download while the URL endpoint's answers are held, so it stays in
        // progress.
        AppStoreAppUpdateBO.getInstance().updateAppstoreDownload(app, DownloadRequestSelector.getInstance(app, false), 2);
        await("the release download", () -> server.requestsTo(DOWNLOAD_URL).size() > asked);
        // Reports 40 for download key "1", so the release counts as partly downloaded.
        service.setProgressByKey("1", 40); // part of it has come

        Activity info = Robolectric.buildActivity(Activity.class).setup().get();
        // Asks for the update with the forced flag "N" while the download is running; the latest
        // dialog must not be showing.
        AppStoreAppUpdateBO.getInstance().updateAppstoreApp(info, 2, "N");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherAppsDownloadEndingIsNotTakenForTheRelease() throws Exception {
        NoticeEventEndpoints.postUpdateNotice("appstore", 2, "1.1.0", false, "업데이트 안내", "새 버전이 나왔습니다.");
        int asked = server.requestsTo(DOWNLOAD_URL).size();
        // The latch holds the URL endpoint's answer until the foreign completion has been sent.
        CountDownLatch held = holdAnswers(DOWNLOAD_URL);
        AppStoreAppUpdateBO.getInstance().updateAppstoreDownload(app, DownloadRequestSelector.getInstance(app, false), 2);
        await("the release download", () -> server.requestsTo(DOWNLOAD_URL).size() > asked);

        // another app's download ends first
        Intent other = new Intent(DownloadService.ACTION_DOWNLOAD_COMPLETED);
        // Key "100001" differs from the release's key "1".
        other.putExtra("downloadKey", "100001");
        AppstoreLocalBroadcastManager.getInstance(app).sendBroadcast(other);
        settle(100);
        // Releases the held answer only after the foreign completion has been delivered.
        held.countDown();
        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "1");
        // The release's own completion still arrives and its notification is posted, so the
        // foreign completion did not end the update.
        await("the store update notification", () -> storeNotification() != null);
    }

    /**
     * The download's result reaches the update's receiver through the process's local broadcasts,
     * with the context they were made for. Robolectric keeps them from the first test that made
     * them, so they are made again for this test's application, as its start makes them.
     */
    private void localBroadcastsOfThisProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppstoreLocalBroadcastManager.class, "mInstance", null);
        // The global receiver is registered on the fresh AppstoreLocalBroadcastManager.
        AppstoreLocalBroadcastManager.getInstance(app).registerGlobalReceiver();
    }

    private Notification storeNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null until a notification under id 336 is posted.
        return Shadows.shadowOf(nm).getNotification(336);
    }
}
