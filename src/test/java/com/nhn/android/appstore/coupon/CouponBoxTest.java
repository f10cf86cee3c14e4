/*
 * Checks the coupon features against the test server. MyCouponBridgeActivity sends a signed-out
 * user to sign-in and opens MyCouponPageActivity only after a successful sign-in. The box's web
 * view loads the coupon page, which lists downloaded coupons. The drawer shows the signed-in
 * user's coupon count, or "-" after logout. Request counts are read before each action so that
 * each wait targets only the new request.
 */
package com.nhn.android.appstore.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.dao.DownloadCouponApiBO;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.view.AppRecommendationPopupActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The coupon box behind MyCouponBridgeActivity, and the coupon count in the drawer. */
public class CouponBoxTest extends StoreTestCase {

    /**
     * Request paths on the test server: COUNT is the coupon-count call the drawer makes, and
     * DOWNLOAD_COUPON is the call that records downloaded coupons.
     */
    static final String COUNT = "/appStoreApp/appStore/myAggregateCouponInfo.json";
    static final String DOWNLOAD_COUPON = "/appStoreApp/ncoupon/downloadCouponList";

    @Before
    public void holdThisApplication() {
        // Runs before every test so ProcessHolders refers to the application Robolectric builds
        // for that test.
        ProcessHolders.holdThisApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInThroughTheBridgeOpensTheBoxThatListsTheUsersCoupons() throws Exception {
        Activity bridge = Robolectric.buildActivity(MyCouponBridgeActivity.class).setup().get();
        // Starting the bridge must first open the sign-in screen, and the bridge stays open
        // waiting for its result.
        Intent signIn = nextStarted();
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(bridge.isFinishing());
        Activity screen = Robolectric.buildActivity(NLoginGlobalNormalSignInActivity.class, signIn).setup().get();
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_id)).setText("coupons13");
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_pw)).setText("secret");
        // Clicking sign-in submits the typed id and password, and settle(300) follows so the
        // sign-in can finish before its result code is read.
        screen.findViewById(R.id.nloginglobal_normal_signin_bt_signin).performClick();
        settle(300);
        // Hands the sign-in screen's own result code back to the bridge, as Android would on
        // return; on success the bridge must finish and start the coupon page.
        Shadows.shadowOf(bridge).receiveResult(signIn, Shadows.shadowOf(screen).getResultCode(), null);
        assertTrue(bridge.isFinishing());
        Intent page = nextStarted();
        assertEquals(MyCouponPageActivity.class.getName(), page.getComponent().getClassName());

        // Counting first lets awaitRequests wait for exactly one more download request, whatever
        // earlier tests sent.
        int downloads = server.requestsTo(DOWNLOAD_COUPON).size();
        // Downloads coupon 7201 for app 100002, so the box page has one coupon to list.
        DownloadCouponApiBO.getInstance().downloadCoupon(RuntimeEnvironment.getApplication(), new String[] { "7201" }, "100002");
        awaitRequests(DOWNLOAD_COUPON, downloads + 1);

        MyCouponPageActivity box = Robolectric.buildActivity(MyCouponPageActivity.class, page).setup().get();
        settle(200);
        assertEquals("쿠폰함", ((TextView) box.findViewById(R.id.titleName)).getText().toString());
        MyCouponFragment fragment = (MyCouponFragment) box.getSupportFragmentManager().findFragmentById(R.id.couponBodyPanel);
        String url = Shadows.shadowOf(fragment.getWebView()).getLastLoadedUrl();
        // The fragment's web view must have loaded the coupon page path on the test server.
        assertEquals(server.url(MyCouponFragment.MY_COUPON_PATH), url);
        // the page as the web view asks for it, with the cookies the web views hold for it
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        // The "\\A" delimiter makes next() return the whole stream as one token, so html holds the
        // full page; the page itself is the assertion message.
        String html = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("쿠폰 1장") && html.contains("오늘 날씨 쿠폰 (7201)"));
    }

    @Test
    public void signedOutTheBridgeSignsInFirstAndACancelledSignInOpensNothing() {
        Activity bridge = Robolectric.buildActivity(MyCouponBridgeActivity.class).setup().get();
        Intent signIn = nextStarted();
        // the user leaves the sign-in screen: the bridge closes, no box
        Shadows.shadowOf(bridge).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(bridge.isFinishing());
        // Null here means no activity at all was started after the cancel.
        assertNull(Shadows.shadowOf(bridge).getNextStartedActivity());
    }

    @Test
    public void theDrawerShowsTheCouponCountOfTheSignedInUser() {
        signIn("count13");
        int downloads = server.requestsTo(DOWNLOAD_COUPON).size();
        // Downloads two coupons for the user signed in above, which the drawer later shows as "2";
        // the userId check proves the download went out as that user.
        DownloadCouponApiBO.getInstance().downloadCoupon(RuntimeEnvironment.getApplication(), new String[] { "7101", "7102" }, "100001");
        // get(downloads) picks the request this download added, because indexes start at the
        // earlier count.
        assertEquals("count13", awaitRequests(DOWNLOAD_COUPON, downloads + 1).get(downloads).param("userId"));

        int asked = server.requestsTo(COUNT).size();
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class).setup().get();
        settle(300);
        // Opening the drawer leads to the count request, which must carry the signed-in id.
        home.findViewById(R.id.myButton).performClick(); // the drawer opens
        assertEquals("count13", awaitRequests(COUNT, asked + 1).get(asked).userId());
        settle(300);
        assertEquals("2", home.mSlideMenuController.getPersonalView().getCupponCount().getText().toString());

        // signed out: "-", and the server is not asked
        LoginManager.getInstance().logout(home, null);
        settle(300);
        asked = server.requestsTo(COUNT).size();
        // Called directly after logout; the COUNT total taken just before must stay the same, so
        // the signed-out refresh sets "-" without asking the server.
        CouponBO.getInstance().setCouponBadgeCount(home);
        settle(200);
        assertEquals("-", home.mSlideMenuController.getPersonalView().getCupponCount().getText().toString());
        assertEquals(asked, server.requestsTo(COUNT).size());
    }

    private static void signIn(String id) {
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NORMAL, id, null, false);
        settle(300);
    }

    /** The next screen opened, past the recommendation popup that the start opens by itself. */
    private static Intent nextStarted() {
        Intent intent;
        // Drains started intents and skips each AppRecommendationPopupActivity one, so the first
        // other screen is returned, or null when the queue runs out.
        do {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && AppRecommendationPopupActivity.class.getName().equals(intent.getComponent().getClassName()));
        // Null means no other screen was started, which fails the test here.
        assertNotNull("no screen was opened", intent);
        return intent;
    }
}
