/*
 * Drives the update screen against the stub store server: three installed packages at given
 * version codes give two update rows, update all queues both in the download service, and the
 * install tab then lists the two queued downloads. A second test hands a cancelled login result
 * back to a screen whose list is empty and checks that the empty-state view stays shown. A third
 * checks that a progress group keeps its app id after its download ends. The static helpers find
 * the first visible ListView in the decor view tree, unwrap a header adapter and read each cursor
 * row as its name and version.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.login.LoginManager;
import com.nhn.android.widget.ProgressButton;
import com.nhn.android.widget.ProgressGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubStoreServer;

/** My updates and the download manager. */
public class MyAppsUpdateTest extends DownloadTestCase {

    @Test
    public void updatesForTheInstalledVersionsAreListedQueuedAndManaged() throws Exception {
        install("com.example.memo", 10);
        install("com.example.weather", 25);
        install("com.example.mail", 51); // already the latest
        signIn("updater5");
        holdAnswers("/appStoreApp/appStore/getDownloadUrl.json"); // the downloads stay running

        MyAppsUpdateActivity screen = Robolectric.buildActivity(MyAppsUpdateActivity.class).setup().get();
        await("the update list", () -> shownRows(screen).size() == 2);
        // The rows are sorted before the comparison, so the check does not depend on adapter
        // order. The mail package, already at its latest code 51, gives no row.
        assertEquals("[간단 메모 1.2.0, 오늘 날씨 3.0.1]", sorted(shownRows(screen)).toString());
        assertEquals("업데이트(2)", ((TextView) screen.findViewById(R.id.update_tab)).getText().toString());
        List<StubStoreServer.Request> asked = server.requestsTo("/appStoreApp/appStore/getLatestAppInfo.json");
        // Only the last request to the latest-info endpoint is read, because earlier starts may
        // have asked too. Its JSON body must name the weather package among the packages it asks
        // about.
        Map<?, ?> body = StubStoreServer.MAPPER.readValue(asked.get(asked.size() - 1).bodyText(), Map.class);
        assertTrue(body.get("packageNames").toString().contains("com.example.weather"));

        // the first visit asks to turn the improved update on
        AlertDialog improved = (AlertDialog) ShadowDialog.getLatestDialog();
        improved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        screen.findViewById(R.id.action_button).performClick(); // update all
        // Two queued updates give a processing count of 2. The two ids checked next are the queued
        // products.
        await("both updates queued", () -> service.getProcessingCount() == 2);
        assertTrue(service.isExistQueue("100001") && service.isExistQueue("100002"));

        screen.findViewById(R.id.install_tab).performClick();
        // The null check comes first because shownAdapter returns null while no list is visible.
        // Each poll calls it twice.
        await("the download manager list", () -> shownAdapter(screen) != null && shownAdapter(screen).getCount() == 2);
        assertEquals("다운로드 관리(2)", ((TextView) screen.findViewById(R.id.install_tab)).getText().toString());
    }

    @Test
    public void aCancelledLoginReturningToTheUpdateScreenWithNoUpdatesKeepsTheEmptyListShown() throws Exception {
        install("com.example.mail", 51); // already the latest: nothing to update, so the list has no adapter
        // Counting requests before the screen starts lets the wait below match only the request
        // that this screen makes.
        int asked = server.requestsTo("/appStoreApp/appStore/getLatestAppInfo.json").size();
        MyAppsUpdateActivity screen = Robolectric.buildActivity(MyAppsUpdateActivity.class).setup().get();
        awaitRequests("/appStoreApp/appStore/getLatestAppInfo.json", asked + 1);
        await("the empty update list", () -> screen.findViewById(R.id.myappsNoUpdateItem).isShown());

        // a login started for request 6000 comes back cancelled
        LoginManager.getInstance().login(screen, 6000);
        // The sign-in intent is taken from the shadow and returned with RESULT_CANCELED and no
        // data, as when a user backs out.
        Intent login = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(login, Activity.RESULT_CANCELED, null);
        settle(100);

        // The empty view must still be shown after the cancelled result, while the list has no
        // adapter.
        assertTrue(screen.findViewById(R.id.myappsNoUpdateItem).isShown());
    }

    @Test
    public void aProgressGroupOfABarAndItsSizeAloneTakesTheDownloadsEnd() {
        // A bare progress button and text view are enough, since no screen holds the group.
        ProgressGroup group = new ProgressGroup(new ProgressButton(app), new TextView(app));
        group.setAppId("100001");
        // Ending the download under the group's own id must leave that id in place.
        group.setDownloadComplete("100001");
        assertEquals("100001", group.getAppId());
    }

    /** The rows of the list on show, or null. */
    static ListAdapter shownAdapter(MyAppsUpdateActivity screen) {
        // Each call waits first, so repeated polls of this helper are spaced apart.
        settle(50);
        ListView list = shownList(screen.getWindow().getDecorView());
        if (list == null) {
            return null;
        }
        ListAdapter adapter = list.getAdapter();
        // A list with headers or footers wraps its adapter in HeaderViewListAdapter. Unwrapping it
        // gives the row adapter, so counts leave out header rows.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** "title version" of each row of the update list on show. */
    static List<String> shownRows(MyAppsUpdateActivity screen) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = shownAdapter(screen);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each item is read as a Cursor on its row, using the productName and verNm columns.
            Cursor row = (Cursor) adapter.getItem(i);
            rows.add(row.getString(row.getColumnIndex("productName")) + " " + row.getString(row.getColumnIndex("verNm")));
        }
        return rows;
    }

    private static List<String> sorted(List<String> rows) {
        // Sorts in place and returns the same list, so the caller's list is changed as well.
        Collections.sort(rows);
        return rows;
    }

    /**
     * Searches depth-first. The view itself is returned if it is a shown ListView; otherwise
     * children are tried in order and the first hit is returned. A hidden ListView is still
     * searched as a ViewGroup, and null means no list is visible.
     */
    static ListView shownList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = shownList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
