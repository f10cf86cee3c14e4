/*
 * Checks what NStoreApplication's start sets up; the application is built during the base class's
 * setup, once the free space of the data directory is registered. After idling the main looper the
 * tests read the app's database tables, scheduled alarms, started services, registered receivers,
 * and the push-token request the stub server got along with the token kept in preferences. One
 * test stops the server before the push service runs to see the start complete and keep no token;
 * another shrinks the free space through freeDataBlocks, chosen by the running test's name.
 */
package com.nhn.android.nstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nhn.android.appstore.NPushIntentService;
import com.nhn.android.appstore.drmagent.DRMAgentService;
import com.nhn.npush.NPushMessaging;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubStoreServer;

/** The process start: what NStoreApplication.onCreate sets up. */
public class NStoreApplicationTest extends StoreTestCase {

    static final String NO_SPACE = "다운로드 용량이 남아 있지 않습니다.";

    @Rule
    public final TestName test = new TestName();

    /** The low-space case starts with 40 MB free on the data directory, under the app's 50 MB buffer. */
    @Override
    protected int freeDataBlocks() {
        // 40 × 256 = 10240 blocks of 4 kB, that is 40 MB; every other test keeps the base class's
        // 1 GB.
        return "aStartWithoutSpaceShowsTheLowSpaceToast".equals(test.getMethodName()) ? 40 * 256
                : super.freeDataBlocks();
    }

    @Test
    public void startSetsUpStorageReceiversAlarmsAndPush() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof NStoreApplication);
        ShadowApplication shadowApp = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        // With 1 GB free the start shows no low-space toast.
        assertFalse(ShadowToast.showedToast(NO_SPACE));

        // Opens the same database file the start created, to list its tables from sqlite_master.
        SQLiteDatabase db = app.openOrCreateDatabase("nstore.db", 0, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        StringBuilder tables = new StringBuilder();
        while (c.moveToNext()) {
            tables.append(c.getString(0)).append(' ');
        }
        c.close();
        // The table list is the failure message, so a missing table shows what was made instead.
        assertTrue(tables.toString(), tables.indexOf("AppList_TBL1_33") >= 0 && tables.indexOf("SearhHistory_TBL_1") >= 0);

        // the scheduler's start broadcast armed the collect and self-update alarms
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, Shadows.shadowOf(am).getScheduledAlarms().size());

        // the licence agent was started; login, download/install and storage receivers are registered
        boolean drmStarted = false;
        // Peeks at each started service and drops those that are not the licence agent; once
        // found, the loop stops with the agent's intent still queued.
        for (Intent i; (i = shadowApp.peekNextStartedService()) != null && !drmStarted;) {
            drmStarted = DRMAgentService.class.getName().equals(i.getComponent().getClassName());
            if (!drmStarted) {
                shadowApp.getNextStartedService();
            }
        }
        assertTrue(drmStarted);
        assertTrue(hasReceiverFor(shadowApp, Intent.ACTION_DEVICE_STORAGE_LOW));
        assertTrue(hasReceiverFor(shadowApp, Intent.ACTION_PACKAGE_ADDED));

        // push registered: the token reaches the server through SetPushDeviceToken
        runNextStartedService(NPushIntentService.class);
        StubStoreServer.Request request = awaitRequests("/appStoreApp/appStore/registerPushToken.json", 1).get(0);
        // The request carries its data as a JSON string in the jsondata parameter, parsed here to
        // count the tokens sent.
        Map<?, ?> body = StubStoreServer.MAPPER.readValue(request.param("jsondata"), Map.class);
        assertEquals(1, ((java.util.List<?>) body.get("pushTokenList")).size());
        // The token is kept after the response comes back, so this waits up to 5 s; if none
        // arrives, the check below fails.
        awaitStoredToken(app);
        assertEquals(NPushMessaging.getDeviceId(app, 16), storedToken(app));
    }

    @Test
    public void startCompletesWithTheServerDown() throws Exception {
        // The server is stopped before the push service runs, and the finally block starts it
        // again for the tests that follow.
        StubStoreServer.stop();
        try {
            Context app = RuntimeEnvironment.getApplication();
            assertTrue(app instanceof NStoreApplication);
            ShadowLooper.idleMainLooper();
            runNextStartedService(NPushIntentService.class);
            // Gives the failed request 1.5 s to come back and be handled before the preferences
            // are read.
            settle(1500);
            // the failed registration is only logged, and no token is kept: the next start sends it again
            assertNull(storedToken(app));
        } finally {
            StubStoreServer.start();
        }
    }

    @Test
    public void aStartWithoutSpaceShowsTheLowSpaceToast() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof NStoreApplication);
        ShadowLooper.idleMainLooper();
        // The 40 MB set for this test makes the start show the low-space toast as its latest one.
        assertEquals(NO_SPACE, ShadowToast.getTextOfLatestToast());
    }

    private static String storedToken(Context app) {
        // Null until a registration has stored a token.
        return app.getSharedPreferences("appstore_prefs", Context.MODE_PRIVATE).getString("keyPushNotiDeviceToken", null);
    }

    private static void awaitStoredToken(Context app) {
        long end = System.currentTimeMillis() + 5000;
        // Returns quietly after 5 s with no token; the caller's assertion reports that case.
        while (storedToken(app) == null && System.currentTimeMillis() < end) {
            settle(50);
        }
    }

    private static boolean hasReceiverFor(ShadowApplication app, String action) {
        // True if any registered receiver's filter lists the action, whichever part of the app
        // registered it.
        for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }
}
