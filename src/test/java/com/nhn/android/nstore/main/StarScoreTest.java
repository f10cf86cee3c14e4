/*
 * Tests the star-score flow from a product detail page. Tapping the page's star-score link makes
 * the app ask the stub server's check endpoint first. Only then does it open StarScoreActivity, or
 * the sign-in screen when nobody is signed in. In the popup, a touch on the star bar picks the
 * score, and OK posts it to the add endpoint. Each wait counts the server's earlier requests to a
 * path before acting, so the new request is read at that index.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nhn.android.appstore.R;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.nstore.StoreTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubStoreServer;

/** The star score: from the detail page through RequestAuthorizer to StarScoreActivity. */
public class StarScoreTest extends StoreTestCase {

    /**
     * Server path of the check that runs before the popup opens.
     */
    static final String CHECK = "/appstore/inapp/checkStarScore.nhn";
    /**
     * Server path that receives the chosen score.
     */
    static final String ADD = "/appStoreApp/nstore/addStarScore.json";

    /**
     * Runs before each test so that any storage-state check in the code under test sees external
     * storage as mounted.
     */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void signedInRatingPostsThePickedScoreOnce() throws Exception {
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NONE, "rater", null, false);
        AppEndFirstActivity detail = AppEndPageTest.openDetail("100002").get();
        AppEndPage page = detail.getFragment();

        // Counting first makes get(checks) the request this tap sends. For example, with 2 earlier
        // checks, the test waits for 3 and reads index 2.
        int checks = server.requestsTo(CHECK).size();
        rate(page);
        assertEquals("100002", awaitRequests(CHECK, checks + 1).get(checks).param("productNo"));
        Intent intent = AppEndPageTest.awaitStarted(detail);
        assertEquals(StarScoreActivity.class.getName(), intent.getComponent().getClassName());

        // three and a half stars picked: the server gets seven half stars
        StarScoreActivity popup = Robolectric.buildActivity(StarScoreActivity.class, intent).setup().get();
        View bar = popup.findViewById(R.id.star_dialog_progress);
        // getLeft() is in the star's parent coordinates; adding 1 puts the touch just inside the
        // fourth star's left edge.
        touch(bar, bar.findViewById(R.id.star_progress04).getLeft() + 1);
        int adds = server.requestsTo(ADD).size();
        popup.findViewById(R.id.okButton).performClick();
        StubStoreServer.Request sent = awaitRequests(ADD, adds + 1).get(adds);
        assertEquals("100002", sent.param("productNo"));
        assertEquals("7", sent.param("starScore"));
        assertEquals("rater", sent.param("memberId"));
        // Polls in 50 ms steps for up to 5 seconds, because the popup finishes only after the add
        // request is answered.
        for (long end = System.currentTimeMillis() + 5000; !popup.isFinishing() && System.currentTimeMillis() < end;) {
            settle(50);
        }
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(popup).getResultCode());

        // the page reloads the detail after the popup; rating again is refused with a notice
        int details = server.requestsTo(AppEndPageTest.DETAIL).size();
        // Robolectric does not return results by itself, so the popup's OK result is handed to the
        // detail activity by hand. The page then requests the detail again.
        Shadows.shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        awaitRequests(AppEndPageTest.DETAIL, details + 1);
        rate(page);
        awaitRequests(CHECK, checks + 2);
        // Leaves time for the check answer to be handled, so the absent started activity and the
        // alert reflect the refusal and not a late response.
        settle(300);
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
        assertEquals("이미 별점을 등록 하셨습니다.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void signedOutRatingAsksForSignInFirst() throws Exception {
        AppEndFirstActivity detail = AppEndPageTest.openDetail("100004").get();
        int checks = server.requestsTo(CHECK).size();
        rate(detail.getFragment());
        Intent login = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(), login.getComponent().getClassName());
        settle(300);
        assertEquals(checks, server.requestsTo(CHECK).size());

        NLoginManager.loginOnDevice(detail, LoginType.NORMAL, "latecomer", null, false);
        // The sign-in result, delivered after logging in, resumes the pending rating, so the check
        // and then the popup follow.
        Shadows.shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("100004", awaitRequests(CHECK, checks + 1).get(checks).param("productNo"));
        Intent intent = AppEndPageTest.awaitStarted(detail);
        assertEquals(StarScoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("100004", intent.getStringExtra("productNo"));
    }

    /** The star score link of the detail page's web view. */
    private static void rate(AppEndPage page) {
        page.shouldOverrideUrlLoading(page.getWebView(), "http://" + storeWebHost() + "/appstore/inapp/starScore.nhn?productNo="
                + page.mAppInfo.getProdectNo());
    }

    /**
     * Only an ACTION_DOWN is dispatched, with y fixed at 10 and no meta state. The event is
     * recycled after dispatch since MotionEvent.obtain draws from a pool.
     */
    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
