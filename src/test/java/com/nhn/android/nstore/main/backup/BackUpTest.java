/*
 * Tests the backup screen against the stub server. Packages are installed on the shadow package
 * manager and a user is signed in. The screen is opened once its installed list and first-backup
 * area are ready, and the backup button is pressed. Tests then read the multipart upload, restore
 * on the same id after the packages are removed, and install checked rows through the download
 * service. Other cases cover an empty device, a server outage during upload, and a grid adapter
 * with no rows.
 */
package com.nhn.android.nstore.main.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadService;
import com.nhn.android.download.DownloadTestCase;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubStoreServer;

/** Backup and restore of the app list. */
public class BackUpTest extends DownloadTestCase {

    /**
     * Server path that receives the multipart backup upload.
     */
    private static final String BACKUP = "/appStoreApp/appStore/backup.json";

    @Test
    public void appsBackedUpHereAreRestoredOnADeviceWithoutThem() throws Exception {
        install("com.example.memo", 12);
        install("com.example.weather", 30);
        signIn("backer10");
        BackUpActivity device = openNeverBackedUp();
        // The count label must reflect exactly the two packages installed above.
        assertEquals("설치된 앱 2개", text(device, R.id.installedListTotalCount));

        device.findViewById(R.id.backUpButton).performClick();
        await("the backup", () -> "백업 성공".equals(ShadowToast.getTextOfLatestToast()));
        List<StubStoreServer.Request> uploads = server.requestsTo(BACKUP);
        // The last request to the path is the one this click sent, since the wait above ensures it
        // completed.
        StubStoreServer.Request upload = uploads.get(uploads.size() - 1);
        assertEquals("backer10", upload.userId());
        assertNotNull(upload.param("md")); // MAC-signed
        assertTrue(upload.header("Content-Type").startsWith("multipart/form-data"));

        // the same id on a device without those apps
        for (String packageName : new String[] { "com.example.memo", "com.example.weather" }) {
            // Deleting from the shadow package manager and broadcasting the removal lets the app
            // update its installed view, as on a device without those apps.
            Shadows.shadowOf(app.getPackageManager()).deletePackage(packageName);
            packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, packageName);
        }
        // A fresh activity under the same signed-in id loads that id's backup from the server; its
        // adapter stays null until the answer arrives.
        BackUpActivity other = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        await("the id's backup", () -> other.backUpExpandableListAdapter != null);
        other.findViewById(R.id.backupListTab).performClick();
        List<BackUpRestore> installable = other.backUpExpandableListAdapter.installableNaverAppstoreList;
        // Names are sorted by names(), so the check does not depend on the server's order.
        assertEquals("[간단 메모, 오늘 날씨]", names(installable).toString());
        // each row shows the icon the backup sent
        InputStream icon = new URL(installable.get(0).getAppIconFullFilePath()).openStream();
        Bitmap shown = BitmapFactory.decodeStream(icon);
        icon.close();
        // Decoding the icon from its URL proves the backup's image is reachable and readable, not
        // just a path string.
        assertEquals(48, shown.getWidth());

        // Rows are built asynchronously, so the test waits until the memo row's check box is in
        // the view tree before clicking it.
        await("the restore list", () -> checkBox(other.getWindow().getDecorView(), "com.example.memo") != null);
        checkBox(other.getWindow().getDecorView(), "com.example.memo").performClick();
        other.findViewById(R.id.action_button).performClick(); // install the checked ones
        // Only the checked memo app is downloaded. The other backed-up product must be neither
        // queued nor reported complete.
        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100001");
        assertFalse(service.isExistQueue("100002"));
        assertNull(localBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100002"));
    }

    @Test
    public void withNothingToBackUpNothingIsSentAndThereIsNothingToRestore() throws Exception {
        signIn("empty10");
        BackUpActivity screen = openNeverBackedUp();
        int uploads = server.requestsTo(BACKUP).size();

        // With no installed apps, the click shows an alert. The 200 ms settle gives any stray
        // upload time to reach the server before the count is compared.
        screen.findViewById(R.id.backUpButton).performClick();
        assertEquals(screen.getString(R.string.backup_dobackup_no_installed_list), alertMessage());
        settle(200);
        assertEquals(uploads, server.requestsTo(BACKUP).size());

        // the restore tab asks for a first backup instead
        screen.findViewById(R.id.backupListTab).performClick();
        // With no backup on record, the restore tab prompts for a first backup and keeps the list
        // area hidden.
        assertTrue(alertMessage().contains("백업기능을 사용하시겠습니까?"));
        assertEquals(View.GONE, screen.findViewById(R.id.backupListArea).getVisibility());
    }

    @Test
    public void aFailedUploadLeavesTheScreenReadyToBackUpAgain() throws Exception {
        install("com.example.memo", 12);
        signIn("failed10");
        BackUpActivity screen = openNeverBackedUp();

        // Stopping the server makes the upload fail. The finally block restarts it even if the
        // wait times out, so later tests still have a server.
        StubStoreServer.stop();
        try {
            screen.findViewById(R.id.backUpButton).performClick();
            await("the failed backup", () -> "백업 실패".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubStoreServer.start();
        }
        // After the failure, the button, the first-backup area and the in-progress flag must all
        // be back to their pre-click state.
        assertTrue(screen.findViewById(R.id.backUpButton).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.neverBackupInfoArea).getVisibility());
        assertFalse(screen.isDoingBackup());
    }

    @Test
    public void anEmptyGroupOfTheGridListExpandsWithoutARow() {
        // A plain activity is enough as host, since only the adapter's group and child views are
        // exercised.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableListView list = new ExpandableListView(page);
        list.setAdapter(new BackUpListAdapter(page, new ArrayList<InstalledInfo>()));
        page.setContentView(list);

        list.expandGroup(0);
        // Measuring and laying out at 480 by 800 makes the list build its visible rows, so the
        // expanded empty group's children are requested.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getCount()); // the three group headers only
    }

    /** The backup screen of an id that has never backed up, once its installed list and the server's answer are in. */
    private static BackUpActivity openNeverBackedUp() throws Exception {
        BackUpActivity screen = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        await("the first-backup screen", () -> screen.installedList != null
                && screen.findViewById(R.id.neverBackupInfoArea).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String alertMessage() {
        // Reads the most recent alert dialog; if none was shown, getLatestAlertDialog gives
        // nothing to read and the call fails.
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(BackUpActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Collects display names and sorts them, giving the restore list a stable order for
     * comparison.
     */
    private static List<String> names(List<BackUpRestore> apps) {
        List<String> names = new ArrayList<String>();
        for (BackUpRestore restore : apps) {
            names.add(restore.getAppName());
        }
        Collections.sort(names);
        return names;
    }

    /** The check box of the app's item in the restore list. */
    private static View checkBox(View view, String packageName) {
        if (view.getId() == R.id.backup_naver_appstore_checkbox && view.getTag() instanceof Map
                && packageName.equals(((Map<?, ?>) view.getTag()).get("packageName"))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = checkBox(((ViewGroup) view).getChildAt(i), packageName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
