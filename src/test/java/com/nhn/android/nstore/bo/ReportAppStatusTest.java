/*
 * Drives the store's install flow against the stub server and checks which app status reports
 * reach it. The first test stores a referer preference, passes the detail page's authorization,
 * downloads the app, makes the package installer look like the top task, installs the package, and
 * expects a status "1" report that carries the referer, after which the preference is cleared. A
 * removal afterwards must broadcast and reset the install status with no new report. The second
 * test aims an HTTP session at a port with no listener and expects one result code of 400.
 */
package com.nhn.android.nstore.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nhn.android.appwatcher.util.HttpSession;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadService;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.network.HttpSessionHandler;
import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubserver.StubStoreServer;

/** The app status reports of installs and removals, with the referer the detail page kept. */
public class ReportAppStatusTest extends DownloadTestCase {

    /**
     * Package installed for product 100001; the referer preference key is this name plus the
     * suffix "_referer".
     */
    private static final String MEMO = "com.example.memo";
    /**
     * Status report path; report() searches only requests to it, and counting them before and
     * after a step shows whether that step sent one.
     */
    private static final String STATUS = "/appStoreApp/appStore/registerAppStatusV2.json";

    @Test
    public void theInstallIsReportedWithTheStoredRefererAndTheRemovalIsNot() throws Exception {
        // report() matches requests against this user id, so reports from other users are ignored.
        signIn("reporter24b");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItemManagerInterface manager = startDownloadManager(page);
        AppInfo info = appDetail("100001");
        // the detail page opened with a referer keeps it for the package, then downloads the app
        StorePreferenceManager.setStringValue(MEMO + "_referer", "push");
        // Runs the download authorization first; authorize fails the test unless the first answer
        // is AUTHORIZATION_SUCCESS.
        RequestAuthorizer authorizer = authorize(page, info);
        info.commitIntoTable();
        authorizer.updateInstallInfo();
        manager.addDownload("100001", info.getTitle());
        // The installer is only looked for after the download service broadcasts completion for
        // 100001.
        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100001");

        // the installer comes up and the user confirms; then the system adds the package
        await("the installer", () -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        // A fake task list whose top activity is the installer's progress screen; the test then
        // waits for the store's ACTION_INSTALLING broadcast before the system adds the package.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallAppProgress");
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        awaitLocalBroadcast("com.nhn.android.nstore.ACTION_INSTALLING", "100001");
        install(MEMO, 12);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, MEMO);

        // Polls until a status "1" request exists for 100001 from this user.
        await("the installed report", () -> report("1") != null);
        assertEquals("push", report("1").param("referer"));
        // The referer is read once and removed, so a later install is not sent with it again.
        assertNull(StorePreferenceManager.getStringValue(MEMO + "_referer", null));

        // a removal resets the state and tells the screens, but sends no report
        int reports = server.requestsTo(STATUS).size();
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MEMO);
        // sent() scans every broadcast recorded so far, so an earlier broadcast with the same
        // action would also pass.
        assertTrue(sent(StorePackageManager.ACTION_PKG_REMOVE));
        assertEquals(0, StorePackageManager.getInstance().getPkgInstallStatus("100001"));
        // Only reports sent within these 300 ms would change the count.
        settle(300);
        assertEquals(reports, server.requestsTo(STATUS).size());
    }

    @Test
    public void aReportThatCannotReachItsHostIsAnsweredAsAFailure() throws Exception {
        // Port 0 lets the system pick a free port; its number is still readable after close and
        // becomes the unreachable target.
        ServerSocket gone = new ServerSocket(0);
        gone.close(); // nothing listens on its port now
        // Synchronized because onResult may run on a thread other than the test's.
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        HttpSession session = new HttpSession(new HttpSessionHandler() {
            @Override public void onResult(int code, Object data) { codes.add(code); }
            @Override public void onProgress(int code, Object data) { }
        });
        session.create(HttpSession.METHOD_POST);
        // open succeeds even though the host is unreachable; the failure arrives later through the
        // handler.
        assertTrue(session.open("http://127.0.0.1:" + gone.getLocalPort() + STATUS));
        await("the answer", () -> !codes.isEmpty());
        // The list must hold exactly one code, so a second callback would also fail this check.
        assertEquals(Collections.singletonList(400), codes);
    }

    /** The checks the detail page asks for before the download of a free app. */
    private static RequestAuthorizer authorize(Activity page, AppInfo info) throws Exception {
        final List<Message> results = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, since the looper recycles the original once
                // handleMessage returns.
                results.add(Message.obtain(msg));
            }
        };
        RequestAuthorizer authorizer = new RequestAuthorizer(page, handler);
        authorizer.requestAuthority(RequestAuthorizer.MODE_DOWNLOAD, 0xf | 0x20 | 0x40, info.get("ageGrade"), info, false);
        await("the authorization", () -> !results.isEmpty());
        assertEquals(RequestAuthorizer.AUTHORIZATION_SUCCESS, results.get(0).arg1);
        return authorizer;
    }

    private boolean sent(String action) {
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first request to STATUS for app 100001 with the given status and user, or null
     * when none has arrived yet.
     */
    private static StubStoreServer.Request report(String status) {
        for (StubStoreServer.Request r : server.requestsTo(STATUS)) {
            if ("100001".equals(r.param("appId")) && status.equals(r.param("status"))
                    && "reporter24b".equals(r.userId())) {
                return r;
            }
        }
        return null;
    }
}
