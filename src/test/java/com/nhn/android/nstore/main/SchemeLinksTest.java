package com.nhn.android.nstore.main;

import static com.nhn.android.nstore.main.NStoreActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.appstore.event.AppStoreInviteCodeInputActivity;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.common.end.CommonEndActivity;
import com.nhn.android.nstore.main.backup.BackUpActivity;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.naverappcenter.NaverCenterActivity;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Appstore:// links, through NStoreSchemeActivity and the home they hand over to. */
public class SchemeLinksTest extends StoreTestCase {

    @Test
    public void eachHostOpensWhatItRoutesTo() throws Exception {
        // Signing in first makes links that need a user open their screens rather than the
        // sign-in.
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NORMAL, "tester", null, false);
        String productNo = server.catalog.apps.get(0).productNo;

        assertEquals(NStoreActivity.class.getName(), follow("appstore://default").getComponent().getClassName());
        assertEquals(MyCouponBridgeActivity.class.getName(), follow("appstore://couponbox").getComponent().getClassName());
        String page = server.url("/appstore/event/eventList.nhn");
        // The page URL is form-encoded into the url parameter, so the scheme activity has to
        // decode it.
        Intent browser = follow("appstore://browser?url=" + URLEncoder.encode(page, "UTF-8"));
        assertEquals(CommonEndActivity.class.getName(), browser.getComponent().getClassName());
        // The intent's URI form doubles as the failure message and must contain the decoded page.
        assertTrue(browser.toUri(0), browser.toUri(0).contains(page));

        // handed to the home, which opens the screen the action names
        NStoreActivity home = home(follow("appstore://my"));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the page opens the drawer 100 ms after it is made
        assertTrue(home.mSlideMenuController.isDrawerOpened());
        assertEquals(AppStoreInviteCodeInputActivity.class.getName(),
                follow("appstore://my?action=invite").getComponent().getClassName());
        // The action name is turned into the installed tab's id and passed as the view-page extra.
        // The default of -1 makes a missing extra fail the check.
        Intent center = opened(home(follow("appstore://navercenter?action=NAVER_CENTER_INSTALLED")), NaverCenterActivity.class);
        assertEquals(R.id.navercenter_tab_installed, center.getIntExtra(NaverCenterActivity.EXTRA_VIEW_PAGE, -1));
        opened(home(follow("appstore://smartcare?action=totalapp")), AppManagerActivity2.class);
        // The backup action's value is passed on as the initTab extra.
        assertEquals("list", opened(home(follow("appstore://backup?action=list")), BackUpActivity.class).getStringExtra("initTab"));
        home = home(follow("appstore://main?_load=game"));
        // _load=game puts the pager on page 2.
        assertEquals(2, home.getAppHomeFagment().getPager().getCurrentItem());

        // an app by its number (any host) or with a referer (append) opens its detail page
        Intent detail = opened(home(follow("appstore://view?productNo=" + productNo)), AppEndFirstActivity.class);
        // startsWith allows further parameters after the product number.
        assertTrue(detail.getDataString(), detail.getDataString().startsWith(server.url("/appstore/inapp/detail.nhn?productNo=" + productNo)));
        detail = opened(home(follow("appstore://append?productNo=" + productNo + "&referer=push")), AppEndFirstActivity.class);
        // The referer parameter reaches the detail screen as a string extra.
        assertEquals("push", detail.getStringExtra("referer"));
    }

    @Test
    public void aLinkOfANewerSchemeVersionOpensNothing() {
        // The test name treats version=17 as a newer scheme version. The activity stays open with
        // the update alert and starts nothing.
        Activity scheme = schemeActivity("appstore://view?productNo=1&version=17");
        assertTrue(!scheme.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // asks for an update
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLinkWithoutItsAppOrPageClosesAndOpensNothing() {
        // Each link lacks a product number or a url. Each must finish with nothing started, and
        // since every round ends with an empty queue, each link is judged on its own.
        for (String link : new String[] {"appstore://append", "appstore://append?referer=push", "appstore://browser"}) {
            assertTrue(link, schemeActivity(link).isFinishing());
            assertNull(link, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void aBrowserLinkOpensItsPageDecodedOnce() throws Exception {
        // The %2B in the page is encoded again inside the link. The browser intent must match the
        // page after exactly one decode, so the %2B must not become a plus sign or a space.
        String page = server.url("/appstore/event/eventList.nhn?q=a%2Bb");
        Intent browser = follow("appstore://browser?url=" + URLEncoder.encode(page, "UTF-8"));
        assertEquals(page, browser.getDataString());
    }

    @Test
    public void aLinkWithTheMyActionOpensOnlyTheHome() {
        // The my action on another host sends only the home, with the action as an extra, and
        // nothing else is queued behind it.
        Intent home = follow("appstore://couponbox?action=my");
        assertEquals(NStoreActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("my", home.getStringExtra("action"));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theInviteLinkSignedOutOpensTheCodeScreenAfterTheSignIn() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("appstore://my?action=invite"));
        ActivityController<NStoreSchemeActivity> scheme = Robolectric.buildActivity(NStoreSchemeActivity.class, view).setup();
        // While signed out, the scheme activity starts the sign-in.
        assertTrue(nextStarted().getComponent().getClassName().startsWith("com.nhn.android.login.ui."));
        scheme.destroy(); // it finished at once, so it is gone before the user signs in
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NORMAL, "tester", null, false);
        settle(300);
        // After the sign-in, the code screen opens even though the scheme activity was destroyed.
        assertEquals(AppStoreInviteCodeInputActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Sends the link as a VIEW intent, which the manifest routes to NStoreSchemeActivity; returns what it started. */
    private static Intent follow(String link) {
        // Drains earlier starts so that nextStarted returns what this link opened.
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the homes before opened
        }
        Activity scheme = schemeActivity(link);
        assertTrue(link, scheme.isFinishing());
        return nextStarted();
    }

    private static Activity schemeActivity(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // BROWSABLE is added as a browser sends it, so the resolution checks that the manifest's
        // filter accepts links from outside the app.
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Fails here if the link resolves to another activity, before the scheme activity is built
        // directly.
        assertEquals(NStoreSchemeActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(NStoreSchemeActivity.class, view).setup().get();
    }

    private static NStoreActivity home(Intent intent) {
        assertEquals(NStoreActivity.class.getName(), intent.getComponent().getClassName());
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class, intent).setup().get();
        // The home is given 300 ms to run its posted work before callers inspect it.
        settle(300);
        return home;
    }

    /** The first screen of the given type that the home opened (within 5 s), skipping the start's own popups. */
    private static Intent opened(NStoreActivity home, Class<? extends Activity> type) {
        // Polls for up to 5 s. Each round drains all started intents and returns the first one of
        // the wanted class; the others are discarded.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    return i;
                }
            }
            settle(50);
        }
        fail("the home opened no " + type.getSimpleName());
        // fail throws, so this return exists only to satisfy the method's return type.
        return null;
    }
}
