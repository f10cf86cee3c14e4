/*
 * Installs the weather app from the store the full way, as DownloadInstallTest does for the memo
 * app, then checks the home-screen shortcut request the store broadcasts. Before the download, the
 * app's launcher activity is registered and the release version code is recorded, which the
 * install check waits for. The shortcut must carry the catalog name, an icon, and a launch intent
 * for the package's Main activity.
 */
package com.nhn.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.ShortcutCreator;
import com.nhn.android.nstore.dao.AppInfo;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubserver.Catalog;

/** With the shortcut setting on (as it starts), a new app installed from the store gets its home-screen shortcut. */
public class ShortcutOnInstallTest extends DownloadTestCase {

    @Test
    public void aNewlyInstalledAppGetsItsShortcut() throws Exception {
        // A buyer id of its own, separate from the ones the other tests sign in with.
        signIn("shortcut19");
        Catalog.App weather = server.catalog.byProductNo("100002");
        // Registered before the install, because the shortcut's launch intent is expected to name
        // this activity.
        launcherActivityOf(weather.packageName);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItemManagerInterface manager = startDownloadManager(page);
        AppInfo info = appDetail(weather.productNo);
        // the detail page's checks before a download of a free app, then startDownloadProcess
        final Message[] authorized = new Message[1];
        // The handler runs on the main looper that await idles, and copies the message because
        // Android recycles it after handling.
        RequestAuthorizer authorizer = new RequestAuthorizer(page, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                authorized[0] = Message.obtain(msg);
            }
        });
        authorizer.requestAuthority(RequestAuthorizer.MODE_DOWNLOAD, 0xf | 0x20 | 0x40, info.get("ageGrade"), info, false);
        await("the authorization", () -> authorized[0] != null);
        info.commitIntoTable();
        authorizer.updateInstallInfo();
        // the detail page keeps the release's version code, which the install check waits for
        AppKey key = new AppKey();
        key.mOriginalProductId = weather.productNo;
        key.mPkgName = weather.packageName;
        // Records the version code from the detail data under the app's product number and
        // package, as the detail page does.
        StorePackageManager.getInstance().updateRelVerCode(key, info.getInt("appVersionCode"));
        manager.addDownload(weather.productNo, info.getTitle());
        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, weather.productNo);
        await("the installer", () -> Shadows.shadowOf(page).peekNextStartedActivity() != null);

        // the user confirms: the installer's progress screen comes up, then the system adds the package
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallAppProgress");
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        awaitLocalBroadcast("com.nhn.android.nstore.ACTION_INSTALLING", weather.productNo);
        // Installed with the catalog's version code before the package-added broadcast, in the
        // order the system uses.
        install(weather.packageName, weather.versionCode);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, weather.packageName);
        awaitLocalBroadcast("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE", weather.productNo);

        // The shortcut broadcast comes after install complete, so it is awaited. shortcutRequest
        // returns the first install-shortcut broadcast the application sent.
        await("the shortcut", () -> shortcutRequest() != null);
        Intent install = shortcutRequest();
        assertEquals(weather.appName, install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(install.hasExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent launch = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The launch intent names the activity that launcherActivityOf registered: the package
        // name plus ".Main".
        assertEquals(new ComponentName(weather.packageName, weather.packageName + ".Main"), launch.getComponent());
    }

    /** The app's launcher screen, as its manifest would declare it. */
    private void launcherActivityOf(String packageName) {
        // Makes a MAIN/LAUNCHER intent limited to the package resolve to an activity named the
        // package plus ".Main", so a lookup of the app's launcher screen finds it.
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage(packageName);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = packageName + ".Main";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
    }

    private Intent shortcutRequest() {
        // Scans all broadcasts recorded for the application and returns the first install-shortcut
        // one, or null if there is none.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (ShortcutCreator.ACTION_INSTALL_SHORTCUT.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }
}
