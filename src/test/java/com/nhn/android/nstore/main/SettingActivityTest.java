/*
 * Drives the settings screen and its sub-screens with a stub server. Each switch flips its
 * checkbox and its appstore_prefs key, the push switches register the token again, the store's
 * Wi-Fi update switch decides whether the scheduled alarm starts its collect service, and time
 * slots decide the Wi-Fi pre-download. Further tests cover the help, feedback and terms links,
 * emptying the download folder, the second-password flow through the duallock endpoints and a mini
 * browser opened for result, and the pre-register alert read from and sent to the server. Before
 * each test the application is held, the storage is set as mounted and the cache folders are made;
 * afterwards the hold is released. Server checks count requests before an action, wait for the
 * count to grow and read the new request at the old count as index.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nhn.android.alarm.ScheduleAppUpdateUtil;
import com.nhn.android.alarm.scheduler.ScheduledAlarmReceiver;
import com.nhn.android.alarm.scheduler.SchedulerConstants;
import com.nhn.android.appstore.R;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.SettingEndpoints;
import stubserver.StubStoreServer;

/** The settings screen keeps each switch in appstore_prefs, and the switches do their jobs. */
public class SettingActivityTest extends StoreTestCase {

    /**
     * Endpoint paths whose request counts and parameters the tests read from the stub server.
     */
    private static final String PUSH_TOKEN = "/appStoreApp/appStore/registerPushToken.json";
    private static final String PRE_REGISTER_GET = "/appStoreApp/appStore/getMyPreRegisterSetting.json";
    private static final String PRE_REGISTER_CHANGE = "/appStoreApp/appStore/changeMyPreRegisterSetting.json";
    private static final String DUALLOCK_GET = "/appStoreApp/appStore/getDualPasswordYn.json";
    private static final String DUALLOCK_SET = "/appStoreApp/appStore/setDualPasswordYn.json";
    private static final String DUALLOCK_SESSION = "/appStoreApp/appStore/getDualLockSessionToken.json";
    private static final String DUALLOCK_CORRECT = "/appStoreApp/appStore/checkDualLockSessionToken.json";

    /**
     * The application context, set before each test and used for preferences, system services and
     * folders.
     */
    private Context app;

    @Before
    public void storageMountedAsOnADevice() {
        app = RuntimeEnvironment.getApplication();
        ProcessHolders.holdThisApplication(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        // a device has its storage mounted when the store starts, and the start makes the store's folders on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The download folder that the delete test writes into is made here, after the storage is
        // mounted.
        UICommonProfile.getInstance().createCacheFolder(app);
    }

    @After
    public void endProcess() {
        ProcessHolders.release();
    }

    @Test
    public void eachSwitchIsKeptAndThePushSwitchesRegisterTheTokenAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Counted after the screen is built, so the wait below counts only registrations caused by
        // the switch clicks.
        int registrations = server.requestsTo(PUSH_TOKEN).size();
        // Each row pairs a clickable layout with the checkbox it toggles, in the same order as
        // keys. All of them start checked, so one click turns each off.
        int[][] rows = { { R.id.setup_add_shortcut_layout, R.id.setup_add_shortcut_check },
                { R.id.setup_update_push_layout, R.id.setup_update_push_check },
                { R.id.setup_push_layout, R.id.setup_push_check },
                { R.id.setup_review_push_layout, R.id.setup_review_push_check },
                { R.id.setup_push_popup_layout, R.id.setup_push_popup_check },
                { R.id.setup_error_report, R.id.setup_error_report_check },
                { R.id.setup_main_wifi_appstore_update_layout, R.id.setup_update_wifi_check } };
        String[] keys = { "keyAddShortcut", "keyUseUpdatePushNoti", "keyUsePushNoti", "keyUseReviewPushNoti",
                "keyPushPopUp", "keyErrorReport", "keyWifiUpdate" };
        for (int i = 0; i < rows.length; i++) {
            assertTrue(keys[i], ((CheckBox) settings.findViewById(rows[i][1])).isChecked());
            settings.findViewById(rows[i][0]).performClick();
            assertFalse(keys[i], ((CheckBox) settings.findViewById(rows[i][1])).isChecked());
            // The default of true makes this fail if the key was never written, so it proves that
            // false was stored.
            assertFalse(keys[i], prefs().getBoolean(keys[i], true));
        }
        // the event and review push switches each sent the token again
        awaitRequests(PUSH_TOKEN, registrations + 2);

        // the store's own Wi-Fi update switch decides whether its background check runs
        wifiAndBattery();
        // The alarm for the store's own update collect is delivered straight to the receiver.
        Intent alarm = new Intent(SchedulerConstants.ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT);
        // ServiceStarts records actions instead of starting services, so the checks read what the
        // receiver asked for.
        ServiceStarts starts = new ServiceStarts(app);
        new ScheduledAlarmReceiver().onReceive(starts, alarm);
        // With keyWifiUpdate turned off by the loop, the receiver starts nothing, even with Wi-Fi
        // connected and the battery at 80 %.
        assertTrue(starts.actions.isEmpty());
        // A second click turns the store's Wi-Fi update switch back on.
        settings.findViewById(R.id.setup_main_wifi_appstore_update_layout).performClick();
        assertTrue(prefs().getBoolean("keyWifiUpdate", false));
        new ScheduledAlarmReceiver().onReceive(starts, alarm);
        // The same recorder is reused, so a list of exactly one action shows that the first alarm
        // started nothing and the second started the collect service.
        assertEquals(Arrays.asList(SchedulerConstants.ACTION_SCHEDULE_SERVICE_APPSTORE_UPDATE_COLLECT), starts.actions);

        // kept across a new screen
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A fresh screen reads the stored values: push stays off, and Wi-Fi update is on again.
        assertFalse(((CheckBox) again.findViewById(R.id.setup_push_check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.setup_update_wifi_check)).isChecked());
    }

    @Test
    public void wifiUpdateTimeSlotsDecideThePreDownload() {
        // Wi-Fi and battery are set so that the pre-download check below depends only on the hour
        // and the slots.
        wifiAndBattery();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setup_main_wifi_update_layout).performClick();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingWifiUpdateActivity.class.getName(), next.getComponent().getClassName());
        SettingWifiUpdateActivity slots = Robolectric.buildActivity(SettingWifiUpdateActivity.class, next).setup().get();

        // with nothing saved, the night slot is the one on, and it is saved
        assertTrue(((CheckBox) slots.findViewById(R.id.setup_wifi_midnight_check)).isChecked());
        // The night slot is written to the preferences on first open, not only shown as checked.
        assertTrue(prefs().getBoolean("key_wifiupdate_night_time", false));

        // These clicks turn midnight off and morning, afternoon and the night layout on. The
        // stored keys show that the night layout writes key_wifiupdate_evening_time and clears
        // key_wifiupdate_night_time.
        slots.findViewById(R.id.setup_wifi_midnight_layout).performClick();
        slots.findViewById(R.id.setup_wifi_morning_layout).performClick();
        slots.findViewById(R.id.setup_wifi_afternoon_layout).performClick();
        slots.findViewById(R.id.setup_wifi_night_layout).performClick();
        assertTrue(prefs().getBoolean("key_wifiupdate_evening_time", false));
        assertFalse(prefs().getBoolean("key_wifiupdate_night_time", true));
        // The expected value is taken from the clock's hour, so the test holds at any time of day.
        // With morning, afternoon and evening on, a pre-download is allowed from hour 6 up to, but
        // not including, 23.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour >= 6 && hour < 23, ScheduleAppUpdateUtil.isWifiApkDownloadCondition());

        // back on the settings screen the label names the slots in use
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("오전,오후,저녁 시간 사용중",
                ((TextView) settings.findViewById(R.id.setup_main_wifi_update_sub_text)).getText().toString());

        // every slot off: no pre-download at any hour
        slots.findViewById(R.id.setup_wifi_morning_layout).performClick();
        slots.findViewById(R.id.setup_wifi_afternoon_layout).performClick();
        slots.findViewById(R.id.setup_wifi_night_layout).performClick();
        // The slots screen is still live, and its three clicks above turned every slot off.
        assertFalse(ScheduleAppUpdateUtil.isWifiApkDownloadCondition());
        // The label for no slots in use keeps a trailing space.
        assertEquals("사용하지 않음 ", ScheduleAppUpdateUtil.gettingWifiUpdateLabel());
    }

    @Test
    public void helpFeedbackAndTermsOpenTheMiniBrowser() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Rows and expected URLs are paired by index.
        int[] rows = { R.id.setup_main_service_help_layout, R.id.setup_main_service_feedback_layout,
                R.id.setup_main_agreement_layout };
        String[] urls = { SettingActivity.SERVICE_HELP_URL, SettingActivity.SERVICE_FEEDBACK_URL,
                SettingActivity.APPSTORE_TERMS_AND_POLICIES_URL };
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent browser = Shadows.shadowOf(settings).getNextStartedActivity();
            assertEquals(MiniBrowser.class.getName(), browser.getComponent().getClassName());
            // Each URL reaches the mini browser as the intent's data.
            assertEquals(urls[i], browser.getDataString());
        }
    }

    @Test
    public void deleteDownloadedFilesEmptiesTheDownloadFolder() throws Exception {
        File folder = UICommonProfile.getInstance().getExternalTemporarisFolder(app);
        // 1536 plus 2048 bytes is 3584 bytes, which is 3.5 KB at 1024 bytes per KB, shown with one
        // decimal place.
        write(new File(folder, "100001.apk"), 1536);
        write(new File(folder, "AppStore.apk"), 2048);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.setup_main_delete_file_layout_text);
        assertEquals(String.format("%.1f", 3.5) + "KB 캐시 사용 중", size.getText().toString());

        settings.findViewById(R.id.setup_main_delete_file_layout).performClick();
        // Both files must be deleted, not only the label reset.
        assertEquals(0, folder.listFiles().length);
        assertEquals("0Byte 캐시 사용 중", size.getText().toString());
        // With nothing left to delete, the row stops being clickable.
        assertFalse(settings.findViewById(R.id.setup_main_delete_file_layout).isClickable());
    }

    @Test
    public void secondPasswordTurnsOnAndOffThroughTheDuallockApisAfterSignIn() {
        // signed out, the row offers the sign-in
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // While signed out, the check box is disabled, and the row's click offers sign-in in a
        // dialog.
        assertFalse(settings.findViewById(R.id.setup_duallock_check).isEnabled());
        settings.findViewById(R.id.setup_main_duallock_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the dialog's positive button lets the sign-in start, which is then read as
        // an activity started for result.
        ShadowLooper.idleMainLooper();
        Intent signIn = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(), signIn.getComponent().getClassName());

        // Counts taken before sign-in. Each later wait and index is based on these.
        int gets = server.requestsTo(DUALLOCK_GET).size();
        int sets = server.requestsTo(DUALLOCK_SET).size();
        int corrects = server.requestsTo(DUALLOCK_CORRECT).size();
        int sessions = server.requestsTo(DUALLOCK_SESSION).size();
        NLoginManager.loginOnDevice(app, LoginType.NORMAL, "lockuser", null, false);
        // A new screen is built after sign-in so that it reads the signed-in user.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox lock = (CheckBox) settings.findViewById(R.id.setup_duallock_check);
        // The duallock state is requested with the signed-in user's id.
        assertEquals("lockuser", awaitRequests(DUALLOCK_GET, gets + 1).get(gets).param("userId"));
        settle(100);
        assertEquals("lockuser", ((TextView) settings.findViewById(R.id.setup_main_login_info_id_text)).getText().toString());
        assertFalse(lock.isChecked());

        // no second password yet: its setup page, then the confirmation popup with the session's token
        settings.findViewById(R.id.setup_main_duallock_layout).performClick();
        // With no second password yet, the click opens the password-change page in the mini
        // browser under request code 3007.
        ShadowActivity.IntentForResult setup = awaitBrowser(settings);
        assertEquals(3007, setup.requestCode);
        assertTrue(setup.intent.getDataString().contains("m=viewChangePasswd"));
        // Returning RESULT_OK from the setup page makes the screen fetch one session token and
        // open the confirmation at 3006 with it as token_popup.
        Shadows.shadowOf(settings).receiveResult(setup.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult confirm = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(3006, confirm.requestCode);
        String token = confirm.intent.getData().getQueryParameter("token_popup");
        assertNotNull(token);
        // Exactly one session request was made for this confirmation.
        assertEquals(sessions + 1, server.requestsTo(DUALLOCK_SESSION).size());

        // the popup closes: the token is checked and the lock set on, and the box shows the server's state
        Shadows.shadowOf(settings).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        // On the confirmation's result, the same token is checked, Y is sent and the state is read
        // again. The box follows that last read.
        assertEquals(token, awaitRequests(DUALLOCK_CORRECT, corrects + 1).get(corrects).param("token"));
        assertEquals("Y", awaitRequests(DUALLOCK_SET, sets + 1).get(sets).param("dualPasswordYn"));
        awaitRequests(DUALLOCK_GET, gets + 2);
        settle(100);
        assertTrue(lock.isChecked());

        // a second password user goes straight to the confirmation, and the lock goes off
        settings.findViewById(R.id.setup_main_duallock_layout).performClick();
        // With the lock on, the click goes straight to the confirmation at 3006 and skips the
        // setup page.
        confirm = awaitBrowser(settings);
        assertEquals(3006, confirm.requestCode);
        Shadows.shadowOf(settings).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        // N is the second set request, so it is read at index sets + 1.
        assertEquals("N", awaitRequests(DUALLOCK_SET, sets + 2).get(sets + 1).param("dualPasswordYn"));
        awaitRequests(DUALLOCK_GET, gets + 3);
        settle(100);
        assertFalse(lock.isChecked());

        // a popup closed again without a session left asks nothing
        Shadows.shadowOf(settings).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        // corrects + 2 covers only the two earlier confirmations, so the repeated result added no
        // check request.
        settle(200);
        assertEquals(corrects + 2, server.requestsTo(DUALLOCK_CORRECT).size());
    }

    @Test
    public void preRegisterAlertFollowsTheServerAndItsSwitchChangesIt() {
        // Signed in before any screen is built, since the pre-register read names the user.
        NLoginManager.loginOnDevice(app, LoginType.NORMAL, "preuser", null, false);
        // nothing pre-registered: the row is off and can't be changed (each screen asks on create and on resume)
        int reads = server.requestsTo(PRE_REGISTER_GET).size();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox alert = (CheckBox) settings.findViewById(R.id.setup_preregister_check);
        // reads + 2 covers this first screen's two reads.
        awaitRequests(PRE_REGISTER_GET, reads + 2);
        settle(100);
        assertFalse(alert.isChecked());
        // With nothing pre-registered, the row is unclickable as well as off.
        assertFalse(settings.findViewById(R.id.setup_preregister_layout).isClickable());

        // once the user pre-registered an app on the store's pages, the alert shows on and its switch goes to the server
        SettingEndpoints.preRegistered("preuser");
        // The stub now answers as though the user had pre-registered, and this screen's reads see
        // that.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        alert = (CheckBox) settings.findViewById(R.id.setup_preregister_check);
        // reads + 4 covers the second screen's two reads.
        awaitRequests(PRE_REGISTER_GET, reads + 4);
        settle(100);
        assertTrue(alert.isChecked());
        int changes = server.requestsTo(PRE_REGISTER_CHANGE).size();
        // Switching the alert off sends N for this user to the change endpoint.
        settings.findViewById(R.id.setup_preregister_layout).performClick();
        StubStoreServer.Request change = awaitRequests(PRE_REGISTER_CHANGE, changes + 1).get(changes);
        assertEquals("preuser", change.param("userId"));
        assertEquals("N", change.param("checkRegisterYn"));

        // the next visit shows the cancelled alert off, and still switchable
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        alert = (CheckBox) settings.findViewById(R.id.setup_preregister_check);
        // reads + 6 covers the third screen's two reads. The row stays clickable although the
        // alert is now off.
        awaitRequests(PRE_REGISTER_GET, reads + 6);
        settle(100);
        assertFalse(alert.isChecked());
        assertTrue(settings.findViewById(R.id.setup_preregister_layout).isClickable());
    }

    // --- helpers

    private static ShadowActivity.IntentForResult awaitBrowser(SettingActivity settings) {
        // Polls every 20 ms for up to 5 s for an activity started for result. If none comes, next
        // is null and the class check throws.
        long end = System.currentTimeMillis() + 5000;
        ShadowActivity.IntentForResult next;
        while ((next = Shadows.shadowOf(settings).getNextStartedActivityForResult()) == null
                && System.currentTimeMillis() < end) {
            settle(20);
        }
        assertEquals(MiniBrowser.class.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** appstore_prefs, the file the settings are kept in. */
    private SharedPreferences prefs() {
        // Looked up again on each call.
        return app.getSharedPreferences("appstore_prefs", Context.MODE_PRIVATE);
    }

    /** Wi-Fi connected and the battery at 80 %, as the background jobs want them. */
    private void wifiAndBattery() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected network of type TYPE_WIFI on the shadow connectivity manager.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A sticky broadcast stays available to later receiver registrations, so code that reads
        // the battery level finds 80 out of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * The receiver's context, noting the services it starts: the receiver starts them by action
     * alone, which the app's target SDK allows but Robolectric's service start refuses.
     */
    private static class ServiceStarts extends ContextWrapper {
        /**
         * Actions in call order; duplicates are kept.
         */
        final List<String> actions = new ArrayList<String>();

        ServiceStarts(Context base) {
            super(base);
        }

        @Override
        public ComponentName startService(Intent service) {
            // Records the action and returns a component named after it, so the caller gets a
            // non-null result as if the start had worked.
            actions.add(service.getAction());
            return new ComponentName(getPackageName(), service.getAction());
        }
    }

    private static void write(File file, int bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Writes the given number of zero bytes, so only the file length matters.
        out.write(new byte[bytes]);
        out.close();
    }
}
