/*
 * Stores a newer store version in the preferences, then goes from the settings screen to the
 * programme information screen. It checks both version labels, that the update button starts the
 * download service and shows a progress dialog, and that the licence screen shows the raw licence
 * text. A second test stores nothing and checks that the button names the installed version and is
 * disabled. Each test holds this application in ProcessHolders before it runs and releases it
 * afterwards. The raw helper reads a resource fully as UTF-8.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadService;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The programme information page shows both versions, starts the self-update and shows the licences. */
public class ProgrammInfoActivityTest extends StoreTestCase {

    private Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // The hold pairs with release in endProcess. Idling the main looper afterwards runs
        // whatever was already posted before the test body starts.
        ProcessHolders.holdThisApplication(app);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void endProcess() {
        ProcessHolders.release();
    }

    @Test
    public void showsBothVersionsStartsTheSelfUpdateAndShowsTheLicences() throws Exception {
        // what the home screen keeps after the store's version check found a newer build
        StorePreferenceManager.setStringValue("key_appstore_version_name", "1.1.0");
        // Both the name and the code are stored, but only the name appears in the labels checked
        // below.
        StorePreferenceManager.setIntValue("key_appstore_version_code", 2);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("현재버전 1.0.0", text(settings, R.id.setup_main_current_version_text));
        assertEquals(" / 최신버전 1.1.0", text(settings, R.id.setup_main_new_version_text));
        settings.findViewById(R.id.setup_main_program_info_layout).performClick();
        // The intent that settings started is reused to build the info screen, so the info screen
        // gets the extras that settings put into it.
        Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(ProgrammInfoActivity.class.getName(), open.getComponent().getClassName());

        ProgrammInfoActivity info = Robolectric.buildActivity(ProgrammInfoActivity.class, open).setup().get();
        assertEquals("1.0.0", text(info, R.id.infoVersionText));
        Button update = (Button) info.findViewById(R.id.info_update_button);
        assertEquals("최신버전 1.1.0 업데이트", update.getText().toString());
        assertTrue(update.isEnabled());

        // the update starts the download service for the store itself and shows its progress
        while (Shadows.shadowOf(app).getNextStartedService() != null) {
            // what the start and the screens started before is left aside
        }
        // The started services were drained just before this click, so the next one read is the
        // one this click started.
        update.performClick();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.DOWNLOAD_SERVICE, service.getAction());
        // Resolving the intent through the package manager checks that the manifest maps this
        // action to DownloadService.
        assertEquals(DownloadService.class.getName(),
                app.getPackageManager().resolveService(service, 0).serviceInfo.name);
        // The latest dialog must be a ProgressDialog, and it must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the licences page shows raw/license_android
        info.findViewById(R.id.info_license_info_button).performClick();
        Intent licence = Shadows.shadowOf(info).getNextStartedActivity();
        LicenseInfoActivity licences = Robolectric.buildActivity(LicenseInfoActivity.class, licence).setup().get();
        // Both sides are trimmed, so whitespace at the start or end does not fail the comparison.
        assertEquals(raw(R.raw.license_android).trim(), text(licences, R.id.license_info_text).trim());
    }

    @Test
    public void theUpdateIsOffWhenTheInstalledBuildIsTheLatest() {
        // nothing newer known: SettingActivity passes the installed build
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(" / 최신버전 1.0.0", text(settings, R.id.setup_main_new_version_text));
        settings.findViewById(R.id.setup_main_program_info_layout).performClick();
        ProgrammInfoActivity info = Robolectric.buildActivity(ProgrammInfoActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        Button update = (Button) info.findViewById(R.id.info_update_button);
        assertEquals("최신버전 1.0.0 업데이트", update.getText().toString());
        // Equal versions leave the button labelled with the version but disabled.
        assertFalse(update.isEnabled());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String raw(int id) throws Exception {
        InputStream in = app.getResources().openRawResource(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        // CRLF line ends are turned into LF, so a raw file stored with them still matches the text
        // view.
        return out.toString("UTF-8").replace("\r\n", "\n");
    }
}
