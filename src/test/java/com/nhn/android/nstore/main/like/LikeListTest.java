/*
 * Tests MyLikeActivity's list of the signed-in user's liked apps. Likes are created by calling the
 * stub server's add-favorite endpoint directly with the user's cookie. The list is then opened and
 * its first-page request checked for the user id and start index. Rows are read through the
 * fragment in bodyPanel; tapping one must request the detail and start the detail activity. When
 * signed out, the drawer entry opens sign-in, and the like list is expected after the sign-in
 * result comes back.
 */
package com.nhn.android.nstore.main.like;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.main.AppEndFirstActivity;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.view.AppRecommendationPopupActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.StubStoreServer;

/** MyLikeActivity lists the apps the signed-in user liked on the detail page. */
public class LikeListTest extends StoreTestCase {

    /**
     * Server path of the like-list page request.
     */
    static final String LIKE_LIST = "/likeIt/v1/userLikeItContentListWithMetaInfo.json";
    /**
     * Server path of the detail request sent when a row is tapped.
     */
    static final String DETAIL = "/appStoreApp/nstore/appDetail.json";

    /**
     * Runs before each test, handing the Robolectric application to ProcessHolders.
     */
    @Before
    public void holdThisApplication() {
        ProcessHolders.holdThisApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void likedAppsAreListedLatestFirstAndOpenTheirDetailPage() throws Exception {
        signIn("liker12");
        likedOnTheDetailPage("liker12", "100002");
        // 100004 is liked after 100002, and row 0 is expected to be 100004, so the list is newest
        // first.
        likedOnTheDetailPage("liker12", "100004");

        MyLikeActivity activity = openLikes("liker12");
        LikeAdapter adapter = fragment(activity).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("메일", adapter.getItem(0).getTitle());
        assertEquals("100004", adapter.getItem(0).getProductId());
        assertEquals("오늘 날씨", adapter.getItem(1).getTitle());
        // The header text is passed as the failure message, so a mismatch shows what the header
        // actually read.
        assertTrue(headerText(activity), headerText(activity).contains("2"));
        assertEquals(View.GONE, fragment(activity).getEmptyView().getVisibility());

        // tapping a row asks for its detail and opens the detail page
        int asked = server.requestsTo(DETAIL).size();
        View row = adapter.getView(0, null, fragment(activity).getListView());
        row.findViewById(R.id.like_item).performClick();
        // Counting earlier detail requests makes get(asked) the request this tap sent, read by its
        // originalProductId.
        assertEquals("100004", awaitRequests(DETAIL, asked + 1).get(asked).param("originalProductId"));
        Intent detail = awaitStarted(activity);
        assertEquals(AppEndFirstActivity.class.getName(), detail.getComponent().getClassName());
        // The detail activity is opened with the URI that WebViewUrlUtils.format builds for the
        // product.
        assertEquals(WebViewUrlUtils.format("100004"), detail.getDataString());
    }

    @Test
    public void noLikesShowsTheEmptyView() {
        signIn("nolikes12");
        MyLikeActivity activity = openLikes("nolikes12");
        assertEquals(View.VISIBLE, fragment(activity).getEmptyView().getVisibility());
        assertEquals(0, fragment(activity).getAdapter().getCount());
        // With no likes, the empty view replaces the list view entirely, and the header count
        // shows 0.
        assertEquals(View.GONE, fragment(activity).getListView().getVisibility());
        assertTrue(headerText(activity), headerText(activity).contains("0"));
    }

    @Test
    public void signedOutTheDrawerEntrySignsInFirst() {
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class).setup().get();
        // Lets the home screen finish its start-up work, including the recommendation popup,
        // before the drawer entry is tapped.
        settle(300);
        home.findViewById(R.id.like_layout).performClick();
        Intent intent = nextStarted();
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(NLoginGlobalNormalSignInActivity.class, intent).setup().get();
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_id)).setText("late12");
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_pw)).setText("secret");
        screen.findViewById(R.id.nloginglobal_normal_signin_bt_signin).performClick();
        settle(300);
        // the sign-in screen's result reaches the home, as Android hands it back
        Shadows.shadowOf(home).receiveResult(intent, Shadows.shadowOf(screen).getResultCode(), null);

        // The home resumes its pending action once it gets the sign-in result and opens the like
        // list.
        assertEquals(MyLikeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void signIn(String id) {
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NORMAL, id, null, false);
        // Gives the app 300 ms to react to the login before the test opens screens that depend on
        // it.
        settle(300);
    }

    /** Starts the like list and waits for the first page asked by the signed-in id. */
    private static MyLikeActivity openLikes(String id) {
        // The count taken before starting lets get(asked) pick the request this activity sent.
        int asked = server.requestsTo(LIKE_LIST).size();
        MyLikeActivity activity = Robolectric.buildActivity(MyLikeActivity.class).setup().get();
        StubStoreServer.Request request = awaitRequests(LIKE_LIST, asked + 1).get(asked);
        assertEquals(id, request.userId());
        // The first page is requested with start 1, so paging is one-based here.
        assertEquals("1", request.param("start"));
        // Waits for the response to fill the adapter and the header before callers read them.
        settle(500);
        return activity;
    }

    private static LikeListFragment fragment(MyLikeActivity activity) {
        // The list fragment lives in the bodyPanel container, so callers reach its adapter, list
        // and empty view through it.
        return (LikeListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bodyPanel);
    }

    private static String headerText(MyLikeActivity activity) {
        return ((TextView) activity.findViewById(R.id.like_count_text)).getText().toString();
    }

    /** The next screen opened, past the recommendation popup that the start opens by itself. */
    private static Intent nextStarted() {
        // Drains the application's started-activity queue, skipping recommendation popups. It
        // fails if the queue empties before another screen is found.
        Intent intent;
        do {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && AppRecommendationPopupActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("no screen was opened", intent);
        return intent;
    }

    private static Intent awaitStarted(MyLikeActivity activity) {
        // Polls the activity's own queue in 50 ms steps for up to 5 seconds, since the row's
        // detail request must be answered before the start.
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            settle(50);
        }
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The like toggle of the detail page (FavoriteConnector's request), sent for the id. */
    private static void likedOnTheDetailPage(String id, String productNo) throws Exception {
        // Sends the like straight to the stub server, bypassing the app. The cookie carries the id
        // the server attributes the like to.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url("/appStoreApp/nstore/addFavoriteProduct.json?memberId="
                + id + "&productTypeCode=APP&originalProductId=" + productNo)).openConnection();
        c.setRequestProperty("Cookie", StubStoreServer.USER_COOKIE + "=" + id);
        // getResponseCode sends the request and waits for the answer; any code other than 200
        // fails the test.
        if (c.getResponseCode() != 200) {
            fail("the server refused the like of " + productNo);
        }
        c.disconnect();
    }
}
