/*
 * Checks the purchased-apps screen with two purchases, one installed. The shared setup records
 * both products as acquired, installs the memo package, signs in, waits for the sign-in restore,
 * holds the app list answer until the screen exists, then waits for both rows and a reinstall tab
 * count of one. One test checks the tab count and each row's button state; the other uninstalls
 * the installed app from its row and expects it in the deleted-app record and counted in the
 * reinstall tab. The finders walk the view tree depth-first.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppTableManager;
import com.nhn.android.widget.ProgressButton;

import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** My purchased and installed apps. */
public class MyAppsDownloadTest extends DownloadTestCase {

    private ActivityController<MyAppsDownloadActivity> openWithTwoPurchasesOneInstalled(String id) throws Exception {
        acquiredElsewhere(id, "100001");
        acquiredElsewhere(id, "100002");
        install("com.example.memo", 12);
        signIn(id);
        // The restore must be over first, or its answer could overtake the one held below.
        await("the sign-in's restore", () -> !DataController.getInstance().isProcessing());
        // the screen asks for the list again; its answer comes once the screen is on show
        CountDownLatch answer = holdAnswers("/appStoreApp/appStore/getMyAppListV2.json");
        ActivityController<MyAppsDownloadActivity> controller = Robolectric.buildActivity(MyAppsDownloadActivity.class).setup();
        MyAppsDownloadActivity screen = controller.get();
        // Releasing the latch lets the held list answer go out now that the screen is built.
        answer.countDown();
        // Only 100002 is not installed, so the reinstall tab counts one.
        await("the purchased list", () -> button(screen, "100001") != null && button(screen, "100002") != null
                && "다시설치 가능 (1)".equals(screen.mDeletedAppTab.getText().toString()));
        return controller;
    }

    @Test
    public void purchasedAppsAreListedWithTheirInstalledState() throws Exception {
        MyAppsDownloadActivity screen = openWithTwoPurchasesOneInstalled("owner6").get();

        assertEquals("전체 (2)", screen.mAllAppTab.getText().toString());
        // The installed memo app shows the run state, the other one the download state.
        assertEquals(ProgressButton.PROGRESS_BUTTON_STATE_RUN, button(screen, "100001").getButtonState());
        assertEquals(ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD, button(screen, "100002").getButtonState());
    }

    @Test
    public void anAppRemovedFromTheListIsKeptInTheDeletedAppRecord() throws Exception {
        ActivityController<MyAppsDownloadActivity> controller = openWithTwoPurchasesOneInstalled("owner6b");
        MyAppsDownloadActivity screen = controller.get();
        assertFalse(DeletedAppTableManager.getInstance().isExist("com.example.memo"));

        // The delete button of the row tagged 100001 starts the system uninstall for its package.
        deleteButton(screen, "100001").performClick();
        Intent uninstall = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.memo"), uninstall.getData());

        // the user uninstalls it and comes back to the list
        Shadows.shadowOf(app.getPackageManager()).deletePackage("com.example.memo");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.memo");
        // Pausing and resuming makes the screen reload its list after the removal.
        controller.pause().resume();

        await("the deleted-app record", () -> DeletedAppTableManager.getInstance().isExist("com.example.memo"));
        // Both purchases are now uninstalled, so the count rises from one to two.
        await("the reinstall tab", () -> "다시설치 가능 (2)".equals(screen.mDeletedAppTab.getText().toString()));
    }

    /** The progress button of the app's row, or null. */
    static ProgressButton button(MyAppsDownloadActivity screen, String appId) {
        // Lets pending UI work run first; this is called over and over inside await until the row
        // exists.
        settle(50);
        return (ProgressButton) find(screen.getWindow().getDecorView(),
                v -> v instanceof ProgressButton && appId.equals(((ProgressButton) v).mAppKey));
    }

    static View deleteButton(MyAppsDownloadActivity screen, String appId) {
        // The delete button of a row carries the app id as its tag.
        return find(screen.getWindow().getDecorView(),
                v -> v.getId() == R.id.downloadlist_deletebutton && appId.equals(v.getTag()));
    }

    /**
     * Tests the view before its children and returns the first match in depth-first order, or null
     * if no view matches.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
