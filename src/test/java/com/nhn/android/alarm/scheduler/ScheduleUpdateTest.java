/*
 * Robolectric tests send the scheduler's alarm broadcasts into SchedulerService and check what
 * each run leaves behind: the update notification's text, the launcher badge that AppUpdateBadge
 * broadcasts, background downloads and their status reports to the stub store server, the receiver
 * that waits for Wi-Fi, and which repeating alarms boot and sign-out leave armed. Most tests sign
 * in, wait for the first check to store a badge count, install apps, turn on the morning Wi-Fi
 * slot and then fire one alarm. The helpers read results from Robolectric shadows and from the
 * server's request log. They never read from the service itself.
 */
package com.nhn.android.alarm.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadService;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.main.AppUpdateBadge;
import com.nhn.android.nstore.main.SettingWifiUpdateActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubStoreServer;

/** The background update check, its notification and badge, and the Wi-Fi pre-download. */
public class ScheduleUpdateTest extends DownloadTestCase {

    /**
     * Stub server paths. STATUS receives each app status report, with appId and status parameters.
     * OUR_LATEST answers the latest-info lookup, which one test swaps out.
     */
    private static final String STATUS = "/appStoreApp/appStore/registerAppStatusV2.json";
    private static final String OUR_LATEST = "/appStoreApp/appStore/getOurLatestAppInfo.json";

    private TimeZone zone;

    /** Nine in the morning (the device's zone is moved there) on a battery at 80 %. */
    @Before
    public void nineInTheMorningOnAFullBattery() {
        zone = TimeZone.getDefault();
        // The offset is 9 minus the current UTC hour, so local time reads nine. At 14 UTC the zone
        // becomes GMT-05:00, and 14 - 5 = 9. The %+03d format keeps the sign and two digits: -5
        // gives "-05" and 9 gives "+09".
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 9 - utcHour)));
        // Level 80 over scale 100 is 80 %. The broadcast is sticky, so a later registerReceiver
        // for ACTION_BATTERY_CHANGED gets this intent straight away, as the platform does for
        // battery state.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
    }

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void theAlarmsNotifyBadgeAndPreDownloadTheUpdatesOnWifi() throws Exception {
        signInWithNothingToUpdate("scheduled7");
        // Two installed apps at versions 10 and 25. The download loop below expects their appIds
        // to be 100001 and 100002.
        install("com.example.memo", 10);
        install("com.example.weather", 25);
        morningSlotOn();

        // The run stops itself only after the check ends. Waiting for isStoppedBySelf makes sure
        // the notification read below is already posted.
        SchedulerService run = fireAlarm(SchedulerConstants.ACTION_ALARM_APP_UPDATE_NOTI);
        await("the notice run to end", () -> Shadows.shadowOf(run).isStoppedBySelf());
        // The notification has a custom RemoteViews. Applying it to a throwaway FrameLayout
        // inflates the views so the count TextView can be read.
        TextView count = (TextView) notification().contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.update_notification_count);
        assertEquals("업데이트할 앱이 2개 있습니다.", count.getText().toString());
        assertEquals(0, badge()); // the notice alone leaves the badge
        settle(1500); // the check closes its connection for up to a second after the run stops

        // The badge alarm downloads each update in the background here, because this test never
        // switches to a mobile network as the next test does.
        fireAlarm(SchedulerConstants.ACTION_ALARM_APP_UPDATE_BADGE);
        for (String appId : new String[] { "100001", "100002" }) {
            // Each completion arrives as a local broadcast keyed by appId. isbackground marks that
            // the scheduler started the download, not the user.
            Intent done = awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, appId);
            assertTrue(done.getBooleanExtra("isbackground", false));
            await("the Wi-Fi download report of " + appId, () -> report(appId, "14") != null);
        }
        // The badge rises only after the downloads finish, so this awaits instead of asserting.
        // The value 2 is both installed apps.
        await("the badge", () -> badge() == 2);
    }

    @Test
    public void withoutWifiTheDownloadWaitsForWifi() throws Exception {
        signInWithNothingToUpdate("scheduled7b");
        install("com.example.memo", 10);
        morningSlotOn();
        // Only the mobile network is connected and the Wi-Fi entry is marked disconnected, so the
        // run has to hold the download back.
        connect(network(ConnectivityManager.TYPE_MOBILE, "mobile", true), false);

        fireAlarm(SchedulerConstants.ACTION_ALARM_APP_UPDATE_BADGE);
        // A run that holds back registers one NetworkChangeBroadcastReceiver. Counting those
        // receivers shows the wait without depending on timing.
        await("the wait for Wi-Fi", () -> retryReceivers() == 1);
        // The badge still counts the one pending update. No status-10 report for the memo app goes
        // out, because nothing has downloaded yet.
        assertEquals(1, badge());
        assertEquals(null, report("100001", "10"));

        // Wi-Fi comes: the retry broadcast runs the check again, once
        connect(network(ConnectivityManager.TYPE_WIFI, "WIFI", true), true);
        // The connectivity broadcast reaches the waiting receiver, and after it no such receiver
        // is registered.
        assertEquals(0, retryReceivers());
        // Runs the service start that the retry queued. After it the memo download completes in
        // the background.
        runNextStartedService(SchedulerService.class);
        Intent done = awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100001");
        assertTrue(done.getBooleanExtra("isbackground", false));
    }

    @Test
    public void aWifiRunThatFindsNothingToQueueStillEnds() throws Exception {
        signInWithNothingToUpdate("scheduled7d");
        install("com.example.memo", 10);
        morningSlotOn();
        // the update list names the memo update, but the run's latest-info answer has no row for it
        StubStoreServer.Endpoint original = server.endpoint(OUR_LATEST);
        // An empty list means the run finds no row to queue. The run must still stop instead of
        // staying alive.
        server.on(OUR_LATEST, request -> StubStoreServer.Reply.json(200, StubStoreServer.ok(new ArrayList<Object>())));
        try {
            SchedulerService run = fireAlarm(SchedulerConstants.ACTION_ALARM_APP_UPDATE_BADGE);
            await("the Wi-Fi run to end", () -> Shadows.shadowOf(run).isStoppedBySelf());
            // The badge still counts the update that the list names, and no Wi-Fi wait receiver is
            // left behind.
            assertEquals(1, badge());
            assertEquals(0, retryReceivers());
        } finally {
            server.on(OUR_LATEST, original);
        }
    }

    @Test
    public void bootArmsEveryAlarmAndSignOutCancelsTheUpdateOnes() throws Exception {
        signIn("scheduled7c");
        // Boot should arm four repeating alarms: app collect and the update notice once a day, and
        // the store update collect and the badge every three hours.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle(100);
        Map<String, Long> armed = alarms();
        assertEquals(AlarmManager.INTERVAL_DAY, (long) armed.get(SchedulerConstants.ACTION_ALARM_APP_COLLECT));
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, (long) armed.get(SchedulerConstants.ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT));
        assertEquals(AlarmManager.INTERVAL_DAY, (long) armed.get(SchedulerConstants.ACTION_ALARM_APP_UPDATE_NOTI));
        assertEquals(3 * AlarmManager.INTERVAL_HOUR, (long) armed.get(SchedulerConstants.ACTION_ALARM_APP_UPDATE_BADGE));
        // alarms() keys by action in a map, so two alarms with the same action would count once
        // and fail this size check.
        assertEquals(4, armed.size());

        // Logout takes an Activity, so a bare one is built and set up only to pass in.
        LoginManager.getInstance().logout(Robolectric.buildActivity(Activity.class).setup().get(), null);
        settle(300);
        armed = alarms();
        // Sign-out leaves only the two collect alarms.
        assertEquals(2, armed.size());
        assertFalse(armed.containsKey(SchedulerConstants.ACTION_ALARM_APP_UPDATE_NOTI));
        assertFalse(armed.containsKey(SchedulerConstants.ACTION_ALARM_APP_UPDATE_BADGE));
    }

    /** Signs in and waits for the update check that follows it, which finds nothing installed. */
    private void signInWithNothingToUpdate(String id) throws Exception {
        signIn(id);
        // setBadgeCount writes this key on its first call because the key is still absent. The key
        // therefore shows that the sign-in check has run, with a count of 0 since nothing is
        // installed yet.
        await("the check after sign-in", () -> prefs().contains(AppUpdateBadge.PREF_KEY_BADGE_COUNT));
    }

    /** Wi-Fi updates in the morning, as the Wi-Fi update settings set it. */
    private static void morningSlotOn() {
        // The slot is switched on by clicking the real settings screen, so it is stored the way
        // the app stores it. The activity is then finished.
        SettingWifiUpdateActivity settings = Robolectric.buildActivity(SettingWifiUpdateActivity.class).setup().get();
        settings.findViewById(R.id.setup_wifi_morning_layout).performClick();
        settings.finish();
    }

    /** The alarm's broadcast, and the service it starts, as Android runs it. */
    private SchedulerService fireAlarm(String action) throws Exception {
        // The alarm's receiver starts SchedulerService. settle lets the broadcast be delivered
        // before the queued start is taken and run.
        app.sendBroadcast(new Intent(action));
        settle(50);
        return runNextStartedService(SchedulerService.class);
    }

    /** The network the device is on now, and the system's sticky broadcast of it. */
    private void connect(NetworkInfo network, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the active network is not Wi-Fi, the Wi-Fi slot gets a disconnected entry, so code
        // that asks for TYPE_WIFI directly sees it as down.
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                wifi ? network : network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network);
        // Sticky, like the platform's connectivity broadcast, so a receiver registered later still
        // gets the latest state.
        app.sendStickyBroadcast(change);
        settle(100);
    }

    /** A network as the platform of the app's time named it ("mobile", "WIFI"). */
    private static NetworkInfo network(int type, String typeName, boolean connected) {
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED);
        // The factory call takes no type name, so the name is written into the field by reflection
        // for code that reads getTypeName.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    private int retryReceivers() {
        int n = 0;
        // Counts registered NetworkChangeBroadcastReceiver instances. 1 means one run is waiting
        // for Wi-Fi.
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof NetworkChangeBroadcastReceiver) {
                n++;
            }
        }
        return n;
    }

    /** The armed repeating alarms: action to interval. */
    private Map<String, Long> alarms() {
        Map<String, Long> armed = new TreeMap<String, Long>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(am).getScheduledAlarms()) {
            // Each alarm is keyed by the action of the intent inside its PendingIntent. A later
            // alarm with the same action overwrites the earlier one in the map.
            armed.put(Shadows.shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.getIntervalMs());
        }
        return armed;
    }

    private android.content.SharedPreferences prefs() {
        // The same preferences file that AppUpdateBadge reads its switch from and stores its last
        // count in.
        return app.getSharedPreferences("appstore_prefs", Context.MODE_PRIVATE);
    }

    /** The count the launcher was last told. */
    private int badge() {
        Intent last = null;
        // The last badge broadcast wins, as it does for the launcher.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (AppUpdateBadge.ACTION_BADGE_COUNT_UPDATE.equals(sent.getAction())) {
                last = sent;
            }
        }
        // -1 means no badge broadcast was sent at all, which keeps it apart from a sent 0.
        return last == null ? -1 : last.getIntExtra(AppUpdateBadge.EXTRA_BADGE_COUNT, -1);
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the update notification by the fixed id it is posted under.
        return Shadows.shadowOf(nm).getNotification(21845);
    }

    private static StubStoreServer.Request report(String appId, String status) {
        // Returns the first report for appId with the given status, or null if none has arrived
        // yet. The awaits above poll this until it is non-null.
        for (StubStoreServer.Request r : server.requestsTo(STATUS)) {
            if (appId.equals(r.param("appId")) && status.equals(r.param("status"))) {
                return r;
            }
        }
        return null;
    }
}
