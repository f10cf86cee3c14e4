/*
 * Drives the maker's apps centre end to end: a signed-out user asks the home for the new-download
 * tab, signs in, and the centre opens on that tab, sorts the maker's apps into three tab lists,
 * and downloads and reports the new one. The helpers read the robolectric started-activity queue,
 * which each read consumes, so the order of drainStarted and started calls matters. The centre's
 * lists are found by walking the window's view tree, then read row by row through their
 * NaverCenterAdapter.
 */
package com.nhn.android.nstore.naverappcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadService;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.endUi.EndSNB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import stubserver.StubStoreServer;

/** The maker's apps centre. */
public class NaverCenterTest extends DownloadTestCase {

    @Test
    public void signedInTheCentreSortsTheMakersAppsIntoTabsAndDownloadsAllNewOnes() throws Exception {
        install("com.example.mail", 40); // 51 is out
        install("com.example.translator", 14); // the latest
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class).setup().get();
        settle(300);
        // Empties the started-activity queue of whatever the home opened on start-up, so the next
        // read below is the sign-in screen asked for.
        drainStarted();

        // signed out, the sign-in comes first; the centre opens on the tab asked for once signed in
        home.startNaverCenterActivity(EndSNB.NAVER_CENTER_NEWDOWNLOAD);
        Intent signIn = Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue(signIn.getComponent().getClassName().startsWith("com.nhn.android.login.ui."));
        // started consumes the queue, so this also drops the sign-in intent already read and
        // anything else pending.
        assertNull(started(NaverCenterActivity.class));
        Activity screen = Robolectric.buildActivity(NLoginGlobalNormalSignInActivity.class, signIn).setup().get();
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_id)).setText("center9");
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_pw)).setText("secret");
        screen.findViewById(R.id.nloginglobal_normal_signin_bt_signin).performClick();
        // Handing the sign-in screen's result back to the home is what makes the home go on to
        // open the centre.
        Shadows.shadowOf(home).receiveResult(signIn, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        Intent opened = started(NaverCenterActivity.class);
        assertEquals(R.id.navercenter_tab_newdownload, opened.getIntExtra(NaverCenterActivity.EXTRA_VIEW_PAGE, -1));

        NaverCenterActivity center = Robolectric.buildActivity(NaverCenterActivity.class, opened).setup().get();
        // Waits until three lists with adapters are in the view tree, one per tab.
        await("the three lists", () -> rows(center).size() == 3);
        // rows returns a TreeMap, so the tabs print in key order 0, 1, 2 whatever order the view
        // tree holds them in.
        assertEquals("{0=[메일], 1=[캘린더], 2=[번역기]}", rows(center).toString());
        assertEquals(EndSNB.NAVER_CENTER_NEWDOWNLOAD, center.getViewingTab());

        // "download all" on the new-download tab goes through the download flow
        ((View) list(center, NaverCenterAdapter.TAB_NEWDOWNLOAD).getParent()).findViewById(R.id.action_button).performClick();
        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100006");
        // The most recent download-url request must carry the signed-in id and the app id the
        // completed broadcast named.
        List<StubStoreServer.Request> urls = server.requestsTo("/appStoreApp/appStore/getDownloadUrl.json");
        assertEquals("center9", urls.get(urls.size() - 1).userId());
        assertEquals("100006", urls.get(urls.size() - 1).param("appId"));
        await("the download report", () -> reported("center9", "100006"));
    }

    /**
     * True once any recorded status report pairs this id with this app id; await polls it until
     * then.
     */
    private static boolean reported(String id, String appId) {
        for (StubStoreServer.Request r : server.requestsTo("/appStoreApp/appStore/registerAppStatusV2.json")) {
            if (id.equals(r.userId()) && appId.equals(r.param("appId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pulls started intents until the queue is empty; each getNextStartedActivity call removes
     * one.
     */
    private void drainStarted() {
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // the home's own popups
        }
    }

    /**
     * Settles first so pending starts reach the queue, then consumes intents until one names the
     * class; non-matching intents are lost, and null comes back when none matches.
     */
    private Intent started(Class<?> type) {
        settle(100);
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** The product names of each tab's list, by tab. */
    static Map<Integer, List<String>> rows(NaverCenterActivity center) {
        // Each list's names are keyed by its adapter's mTabKind, so two lists with the same tab
        // kind would leave only the last one read.
        settle(50);
        Map<Integer, List<String>> rows = new TreeMap<Integer, List<String>>();
        for (ListView list : lists(center.getWindow().getDecorView(), new ArrayList<ListView>())) {
            NaverCenterAdapter adapter = adapter(list);
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < adapter.getCount(); i++) {
                Cursor row = (Cursor) adapter.getItem(i);
                names.add(row.getString(row.getColumnIndex("productName")));
            }
            rows.put(adapter.mTabKind, names);
        }
        return rows;
    }

    /**
     * Returns the first list whose adapter is for the tab, or null when no list is.
     */
    static ListView list(NaverCenterActivity center, int tab) {
        for (ListView list : lists(center.getWindow().getDecorView(), new ArrayList<ListView>())) {
            if (adapter(list).mTabKind == tab) {
                return list;
            }
        }
        return null;
    }

    /**
     * A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
     * NaverCenterAdapter is unwrapped from it.
     */
    private static NaverCenterAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return (NaverCenterAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /**
     * Depth-first search that stops at a ListView with an adapter; a ListView without one is
     * searched like any other ViewGroup.
     */
    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
