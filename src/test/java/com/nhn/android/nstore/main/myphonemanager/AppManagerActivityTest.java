/*
 * Robolectric tests that drive the app manager's main screen as a user would. The `install` and
 * `uninstall` helpers change the shadow package manager and send the matching package broadcast,
 * much as the system does. The screen is then launched, and each check reads its text views and
 * the `ApplicationInfo` items in its adapters. After each click or broadcast, `settle` gives the
 * screen's background work time to land. The tests share the stub `server` and the singletons
 * `DeletedAppTableManager` and `PkgStatusMonitor`, so a test that relies on their state resets it
 * or counts requests relative to what it finds.
 */
package com.nhn.android.nstore.main.myphonemanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.PopularCrawlingAppListApiBO;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.bo.PkgStatusMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/** The app manager's main screen: installed apps, storage graph, deleted apps. */
public class AppManagerActivityTest extends StoreTestCase {

    /**
     * `MB` is 1,048,576 bytes. The `24L` makes `DAY` a long, so `300 * DAY` (25,920,000,000 ms)
     * does not overflow an int.
     */
    static final long MB = 1024 * 1024;
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Request path the stub server records for store detail lookups. Tests count the requests to
     * it before a click, then wait for one more.
     */
    static final String APP_DETAIL = "/appStoreApp/nstore/appDetail.json";

    @Test
    public void installedAppsSortLaunchDeleteAndLandInTheDeletedList() throws Exception {
        // 4096 MB of storage, 1536 MB of it free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1048576, 393216, 393216);
        // Install times of 100, 200 and 300 days make the camera app the newest. The sizes add up
        // to 30 + 5 + 12 = 47 MB.
        install("com.example.memo", "간단 메모", 100 * DAY, 30 * MB, "android.permission.INTERNET");
        install("com.example.weather", "오늘 날씨", 200 * DAY, 5 * MB, "android.permission.ACCESS_FINE_LOCATION");
        install("com.other.camera", "카메라 플러스", 300 * DAY, 12 * MB, "android.permission.CAMERA");

        // A started activity is needed so the launcher's intent, with its index 3 extra, can be
        // captured and used to build the manager screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppManagerActivityLauncher.launchMyAppManageActivity(home, 3);
        ActivityController<AppManagerActivity2> controller = Robolectric.buildActivity(AppManagerActivity2.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup();
        AppManagerActivity2 activity = controller.get();
        settle(500);

        // The sizes are shown in GB. 47 / 1024 ≈ 0.046 shows as 0.05, (2560 − 47) / 1024 ≈ 2.454
        // shows as 2.45, and 1536 / 1024 is 1.5.
        assertEquals("3", text(activity, R.id.installed_app_number));
        assertEquals("앱 0.05", text(activity, R.id.total_app_size)); // 47 MB
        assertEquals("기타 2.45", text(activity, R.id.total_etc_size)); // 2560 MB used - 47 MB
        assertEquals("남은 공간 1.5", text(activity, R.id.total_remain_storage_size));

        // newest first, then by name and by size as the check boxes ask
        ListView list = (ListView) activity.findViewById(R.id.myapp_list);
        assertEquals(asList("com.other.camera", "com.example.weather", "com.example.memo"), packages(list));
        // Sorted by Korean name, 간단 (ㄱ) comes before 오늘 (ㅇ), which comes before 카메라 (ㅋ).
        activity.findViewById(R.id.checkbox_sort_korean).performClick();
        settle(200);
        assertEquals(asList("com.example.memo", "com.example.weather", "com.other.camera"), packages(list));
        // Sorted by size, largest first: 30 MB, 12 MB, then 5 MB.
        activity.findViewById(R.id.checkbox_sort_size).performClick();
        settle(200);
        assertEquals(asList("com.example.memo", "com.other.camera", "com.example.weather"), packages(list));
        // Checking the size box clears the name box, so only one sort is active at a time.
        assertTrue(((AppmngrCheckBox) activity.findViewById(R.id.checkbox_sort_size)).isChecked());
        assertFalse(((AppmngrCheckBox) activity.findViewById(R.id.checkbox_sort_korean)).isChecked());

        // Memo is the first row only because of the size sort above. Its 30 MB `codeSize` from
        // `install` shows as "30MB".
        View memo = row(list, 0);
        assertEquals("간단 메모", text(memo, R.id.app_name));
        assertEquals("30MB", text(memo, R.id.app_size));
        // The launch button's intent targets the launcher activity that `install` registered for
        // the package.
        memo.findViewById(R.id.launchButton).performClick();
        Intent launch = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals("com.example.memo", launch.getComponent().getPackageName());
        // The system uninstall screen is only requested here. Nothing removes the package until
        // `uninstall` runs below.
        memo.findViewById(R.id.deleteButton).performClick();
        Intent delete = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.memo"), delete.getData());

        // the user confirms the uninstall; Android removes the package and says so
        controller.pause();
        uninstall("com.example.memo");
        controller.resume();
        settle(500);
        assertEquals("2", text(activity, R.id.installed_app_number));
        assertEquals(asList("com.other.camera", "com.example.weather"), packages(list));

        // The removed memo app now appears in the deleted list, with the clear button visible.
        activity.findViewById(R.id.deleted_list_tab).performClick();
        settle(200);
        ListView deleted = (ListView) activity.findViewById(R.id.mydelete_list);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_list_clear_button_layout).getVisibility());
        View gone = row(deleted, 0);
        assertEquals("간단 메모", text(gone, R.id.app_name));
        // reinstall: the store page of the package is asked for
        int asked = server.requestsTo(APP_DETAIL).size();
        gone.findViewById(R.id.installButton).performClick();
        assertEquals("com.example.memo", awaitRequests(APP_DETAIL, asked + 1).get(asked).param("pkgName"));
    }

    @Test
    public void storeAppsOpenTheirStorePageAndAppsOfOtherMarketsOfferThePlayStore() throws Exception {
        // No permissions are passed, so `requestedPermissions` is an empty array.
        install("com.example.weather", "오늘 날씨", 100 * DAY, 5 * MB);
        install("com.other.camera", "카메라 플러스", 200 * DAY, 12 * MB);
        AppManagerActivity2 activity = launch();
        // the screen fetches the store's crawled list unless an earlier screen has
        for (int i = 0; i < 50 && PopularCrawlingAppListApiBO.getPopularCrawlingAppList().isEmpty(); i++) {
            settle(100);
        }
        ListView list = (ListView) activity.findViewById(R.id.myapp_list);
        assertEquals(asList("com.other.camera", "com.example.weather"), packages(list));

        // an app of the store's crawled list is looked up by its product number
        int asked = server.requestsTo(APP_DETAIL).size();
        // Row 1 is the weather app, because the camera app is newer. Its product number 100002
        // comes from the crawled list.
        row(list, 1).findViewById(R.id.appmngr_list_item).performClick();
        assertEquals("100002", awaitRequests(APP_DETAIL, asked + 1).get(asked).param("productNo"));
        settle(300);
        // A known product opens its web detail page with that product number.
        assertTrue(Shadows.shadowOf(activity).getNextStartedActivity().getDataString().contains("detail.nhn?productNo=100002"));
        // one the store does not know offers its page in the Play store
        row(list, 0).findViewById(R.id.appmngr_list_item).performClick();
        // The second lookup, for the camera app, is found at index `asked + 1`. Its response makes
        // the screen offer the market page.
        assertEquals("com.other.camera", awaitRequests(APP_DETAIL, asked + 2).get(asked + 1).param("pkgName"));
        settle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("이 앱의 정보는 Play 스토어에서 볼 수 있습니다. 이동하시겠습니까?", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("market://details?id=com.other.camera", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());

        // an installed app without a launcher screen cannot be started
        Shadows.shadowOf(activity.getPackageManager()).removeActivity(new ComponentName("com.other.camera", "com.other.camera.MainActivity"));
        OtherMarketUtils.launchInstalledApp(activity, "com.other.camera");
        assertEquals("실행이 불가능한 앱입니다.", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNoAppsBothListsShowTheirEmptyMessage() {
        // Launched without any installs, both lists are empty.
        AppManagerActivity2 activity = launch();

        assertEquals("0", text(activity, R.id.installed_app_number));
        ListView list = (ListView) activity.findViewById(R.id.myapp_list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals("설치된 앱이 없습니다.", text(list.getEmptyView(), R.id.emptyMsgTextView));

        activity.findViewById(R.id.deleted_list_tab).performClick();
        ListView deleted = (ListView) activity.findViewById(R.id.mydelete_list);
        assertEquals(View.VISIBLE, deleted.getEmptyView().getVisibility());
        assertEquals("삭제한 앱이 없습니다.", text(deleted.getEmptyView(), R.id.emptyMsgTextView));
        // The clear button stays hidden while the deleted list is empty.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_list_clear_button_layout).getVisibility());
    }

    @Test
    public void theDeletedListIsClearedOnlyAfterTheConfirm() {
        // The deleted table is filled directly, before launch, so the tab shows one row without
        // any uninstall.
        DeletedAppTableManager.getInstance().add("오늘 날씨", "com.example.weather", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        AppManagerActivity2 activity = launch();
        activity.findViewById(R.id.deleted_list_tab).performClick();
        settle(200);
        ListView deleted = (ListView) activity.findViewById(R.id.mydelete_list);
        View clear = activity.findViewById(R.id.delete_list_clear_button_layout);
        assertEquals(1, deleted.getAdapter().getCount());

        clear.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("삭제한 앱 목록을 모두 지우시겠습니까?", Shadows.shadowOf(dialog).getMessage().toString());
        // Cancelling leaves both the table and the button unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(200);
        assertEquals(1, DeletedAppTableManager.getInstance().getCount());
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        assertEquals(0, DeletedAppTableManager.getInstance().getCount());
        assertEquals(0, deleted.getAdapter().getCount());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void theRemovalOfAWatchedPackageReachesItsListener() throws Exception {
        install("com.example.memo", "간단 메모", 100 * DAY, 30 * MB);
        // The watched key pairs product id "100001" with the package name. The listener gets that
        // id back as its first argument.
        AppKey memo = new AppKey("100001");
        memo.mPkgName = "com.example.memo";
        PkgStatusMonitor.getInstance().finish(); // an earlier test's watch may still count down
        List<Object> told = new ArrayList<Object>();
        // The listener appends the id, status and tag it is given, so the assertion can check all
        // three in order.
        PkgStatusMonitor.getInstance().addPkg(memo, PkgStatus.REMOVED, "row 0",
                (appId, status, param) -> told.addAll(asList(appId, status, param)));

        uninstall("com.example.memo");
        // Advances the main looper's clock by 600 ms, running the tasks posted and delayed within
        // that window, so the monitor's callback has run before the check.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(asList("100001", PkgStatus.REMOVED, "row 0"), told);
    }

    /** Installs a package as Android would, with a launcher activity, an icon and its size, and announces it. */
    static void install(String pkg, String label, long installedAt, long size, String... permissions) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.firstInstallTime = installedAt;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = size;
        pm.addPackage(info, stats);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter lets a launch intent for the package resolve to its
        // `MainActivity`.
        pm.addIntentFilterForActivity(main, launcher);
        pm.setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The broadcast lets the app's package receivers react. `settle` then lets their work
        // finish.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        settle(50);
    }

    static void uninstall(String pkg) {
        Context app = RuntimeEnvironment.getApplication();
        // The package is deleted from the shadow manager before the removal broadcast, so
        // receivers that query it no longer find it.
        Shadows.shadowOf(app.getPackageManager()).deletePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        settle(50);
    }

    private static AppManagerActivity2 launch() {
        // Index 1 is the same value the home screen passes when it opens the manager from the
        // shortcut.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity2.class).putExtra("current_index", 1);
        AppManagerActivity2 activity = Robolectric.buildActivity(AppManagerActivity2.class, intent).setup().get();
        settle(300);
        return activity;
    }

    static List<String> packages(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter items must be `ApplicationInfo`, or the cast throws.
            names.add(((ApplicationInfo) list.getAdapter().getItem(i)).packageName);
        }
        return names;
    }

    /** The row the list shows at a position, laid out as on a phone screen. */
    static View row(ListView list, int position) {
        // Measuring and laying out the list at 480×1600 makes it create its row views. Without
        // this, `getChildAt` would find no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Child views are indexed from the first visible position. A position off screen gives
        // `null`.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(Activity activity, int id) {
        // The view must be a `TextView`, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
