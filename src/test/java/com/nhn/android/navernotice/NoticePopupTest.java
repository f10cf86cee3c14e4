/*
 * Posts notices to the stub server, starts the home activity, waits for its request to the notice
 * list and then polls for the popup, since the fetch returns on a background path and posts back.
 * Button clicks then decide what follows: the invite-event request, the saved update version, or a
 * download service start. Before each test the process holders are pointed at this test's
 * application and the notice manager singleton is finished, and afterwards the posted notices are
 * cleared, so nothing carries over between tests. The last test sets the manager's context and
 * list directly and skips the network.
 */
package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.nhn.android.download.DownloadService;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.NoticeEventEndpoints;
import stubserver.StubStoreServer;

/** The notices: the home's start fetches the notices for this version and shows the new ones as popups. */
public class NoticePopupTest extends StoreTestCase {

    private static final String LIST = "/notice/list.nhn";
    /**
     * The start only sends this request once the notice popups are done, which the tests use to
     * see whether the start went on.
     */
    private static final String EVENT = "/appStoreApp/nstore/isInvitePromotionInProgess.json";

    private Application app;

    /** As in a new process: no notice request of an earlier test is left in progress. */
    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        ProcessHolders.holdThisApplication(app);
        // The manager is a singleton that outlives the test, so its earlier state is ended here.
        NaverNoticeManager.getInstance().finish();
    }

    @After
    public void takeDownNotices() {
        // Otherwise the next test's home would fetch this test's notices.
        NoticeEventEndpoints.clearNotices();
    }

    @Test
    public void aNewNoticeShowsAsAPopupThenTheStartGoesOn() {
        NoticeEventEndpoints.postNotice("appstore", NoticeEventEndpoints.TYPE_NOTICE, "점검 안내", "오늘 밤 점검이 있습니다.", null);
        int events = server.requestsTo(EVENT).size();

        startHome();
        List<StubStoreServer.Request> asked = server.requestsTo(LIST);
        // The last list request is the one this start made, since startHome waited for one more
        // than before.
        assertEquals("1", asked.get(asked.size() - 1).param("appVer"));
        AlertDialog popup = awaitPopup(null);
        assertEquals("점검 안내", Shadows.shadowOf(popup).getTitle().toString());
        assertEquals("오늘 밤 점검이 있습니다.", Shadows.shadowOf(popup).getMessage().toString());
        // While the popup is up the start waits, so after 300 ms the invite-event count is still
        // unchanged.
        settle(300);
        assertEquals(events, server.requestsTo(EVENT).size());

        // OK confirms it, and the start goes on to the invite event
        click(popup, DialogInterface.BUTTON_POSITIVE);
        assertTrue(!popup.isShowing());
        awaitRequests(EVENT, events + 1);
    }

    @Test
    public void aConfirmedNoticeStaysHiddenOnTheNextStart() {
        NoticeEventEndpoints.postNotice("appstore", NoticeEventEndpoints.TYPE_NOTICE, "점검 안내", "오늘 밤 점검이 있습니다.", null);
        startHome();
        AlertDialog popup = awaitPopup(null);
        click(popup, DialogInterface.BUTTON_POSITIVE);

        int events = server.requestsTo(EVENT).size();
        startHome();
        awaitRequests(EVENT, events + 1);
        // The second start reached the invite event without opening a new dialog, so the latest
        // dialog is still the first, confirmed popup.
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theUpdateNoticeLeadsToTheStoreUpdate() {
        NoticeEventEndpoints.postUpdateNotice("appstore", 2, "1.1.0", false, "업데이트 안내", "새 버전이 나왔습니다.");
        NStoreActivity home = startHome();
        AlertDialog popup = awaitPopup(null);
        assertEquals("새 버전이 나왔습니다.", Shadows.shadowOf(popup).getMessage().toString());
        // the home keeps the newer version for the settings and the programme information
        assertEquals(2, StorePreferenceManager.getIntValue("key_appstore_version_code", 0));
        assertEquals("1.1.0", StorePreferenceManager.getStringValue("key_appstore_version_name", null));

        // Empties the queue of services the start itself asked for, so the next started service
        // read after the click is the one the click caused.
        while (Shadows.shadowOf(app).getNextStartedService() != null) {
            // what the start itself started
        }
        click(popup, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button marks the home for self-upgrade and asks the download service to
        // start.
        assertTrue(home.isNeedSelfUpgrade());
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.DOWNLOAD_SERVICE, service.getAction());
    }

    @Test
    public void anUpdateNoticeNotForThisScreenLetsTheNextNoticeShow() {
        NaverNoticeManager notices = NaverNoticeManager.getInstance();
        notices.context = Robolectric.buildActivity(Activity.class).setup().get();
        // The update notice comes first; on a plain activity it is not shown, and the manager goes
        // on to the type 1 notice, whose message the popup carries.
        notices.noticeLists = new ArrayList<>(Arrays.asList(notice(2, "새 버전이 나왔습니다."), notice(1, "오늘 밤 점검이 있습니다.")));
        notices.showNotices();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("오늘 밤 점검이 있습니다.", Shadows.shadowOf(popup).getMessage().toString());
    }

    /** A valid notice of the type given, an optional update for type 2. */
    private static NaverNoticeData notice(int type, String content) {
        NaverNoticeData notice = new NaverNoticeData();
        notice.type = type;
        notice.content = content;
        notice.required = "N";
        notice.setValidNotice(true);
        return notice;
    }

    /** A button of the popup: its listener runs from the main looper, as on a device. */
    private static void click(AlertDialog popup, int button) {
        popup.getButton(button).performClick();
        // The listener's work is posted, so 100 ms of idling lets it run before the caller checks.
        settle(100);
    }

    private static NStoreActivity startHome() {
        // Counting first makes the wait below end on the request made by this start, not an
        // earlier one.
        int lists = server.requestsTo(LIST).size();
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class).setup().get();
        awaitRequests(LIST, lists + 1);
        return home;
    }

    /** The notice popup shown after the one given, waited for. */
    private static AlertDialog awaitPopup(AlertDialog before) {
        // Polls for up to 5 s; fail throws, so the null return is never reached.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A dismissed dialog or the one given does not count, so after a click the caller can
            // wait for the next popup.
            if (latest != null && latest != before && latest.isShowing()) {
                return latest;
            }
            settle(50);
        }
        fail("no notice popup");
        return null;
    }
}
