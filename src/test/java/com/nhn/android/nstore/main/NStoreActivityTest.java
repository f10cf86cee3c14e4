/*
 * Starts the store as the launcher does, through the intro screen that finishes and hands over to
 * the home. It then checks the home's tab pager, its drawer entries, its option menu, a page link
 * to an app and a stored default tab. launch builds each screen in turn and drops the intents that
 * the start opened by itself, so later checks see only what clicks open. nextStarted skips
 * recommendation popups, so each assertion reads the screen that a click started. shownUrl reads
 * the last URL given to the current page's web view, and the tab tests compare it with stub server
 * URLs.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.coupon.MyCouponBridgeActivity;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.flick.NStoreHomeWebViewFragment;
import com.nhn.android.nstore.flick.NStoreUIHelper;
import com.nhn.android.nstore.main.backup.BackUpActivity;
import com.nhn.android.nstore.main.like.MyLikeActivity;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.main.view.AppRecommendationPopupActivity;
import com.nhn.android.nstore.naverappcenter.NaverCenterActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The start from the launcher and the home screen (tabs, drawer, option menu, page links). */
public class NStoreActivityTest extends StoreTestCase {

    /**
     * Path that the drawer's profile request goes to. The request count taken before the launch
     * marks where the new request lands.
     */
    static final String PROFILE = "/nidapi/getUserProfileByCookie.nhn";

    @Test
    public void launcherOpensTheHomeWhoseTabsLoadTheirPages() {
        NStoreActivity home = launch();
        // nothing stored yet: the app centre shows its recommend page, on the host of the settings
        assertEquals(4, home.getAppHomeFagment().getPager().getCurrentItem());
        assertEquals(server.url("/appstore/appcenter/inapp/recommend.nhn?isMenu=true"), shownUrl(home));

        home.findViewById(R.id.gamecenterButton).performClick();
        settle(200);
        // Switching to the game centre loads its recommend page and shows the game sub-menu bar.
        assertEquals(server.url("/appstore/gamecenter/inapp/recommend.nhn?isMenu=true"), shownUrl(home));
        assertTrue(home.findViewById(R.id.gamecenterLNBLayout).isShown());

        home.findViewById(R.id.game_popularButton).performClick();
        settle(200);
        // The game ranking button moves the pager to page 1.
        assertEquals(1, home.getAppHomeFagment().getPager().getCurrentItem());
        assertEquals(server.url("/appstore/gamecenter/inapp/ranking/list.nhn?isMenu=true"), shownUrl(home));

        home.findViewById(R.id.game_popular_newButton).performClick();
        settle(200);
        assertEquals(server.url("/appstore/gamecenter/inapp/recent/list.nhn?isMenu=true"), shownUrl(home));

        home.findViewById(R.id.appcenterButton).performClick();
        settle(200);
        // Back on the app centre, the essentials button loads its list page, and the app sub-menu
        // bar becomes visible.
        home.findViewById(R.id.app_mustButton).performClick();
        settle(200);
        assertEquals(server.url("/appstore/appcenter/inapp/essential/list.nhn?isMenu=true"), shownUrl(home));
        assertTrue(home.findViewById(R.id.appcenterLNBLayout).isShown());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        // Signing in on the device before the launch means that opening the drawer fetches this
        // user's profile.
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NORMAL, "tester", null, false);
        // The count taken before the launch is the index at which the new profile request is read
        // below.
        int profiles = server.requestsTo(PROFILE).size();
        NStoreActivity home = launch();
        home.findViewById(R.id.myButton).performClick();
        settle(200);
        assertTrue(home.mSlideMenuController.isDrawerOpened());
        // the profile is asked for with the sign-in cookie of the web views, and the drawer shows it
        assertEquals("tester", awaitRequests(PROFILE, profiles + 1).get(profiles).userId());
        settle(200);
        assertEquals("tester", ((TextView) home.findViewById(R.id.profile_userid)).getText().toString());

        home.findViewById(R.id.button_use).performClick(); // the app manager asks once to be used
        // Each pair links a drawer row id to the screen class its click must start. The intents
        // are read through nextStarted, so a recommendation popup in between does not break the
        // match.
        Object[][] entries = {
                { R.id.application_update_layout, MyAppsUpdateActivity.class },
                { R.id.application_download_layout, MyAppsDownloadActivity.class },
                { R.id.application_backup_layout, BackUpActivity.class },
                { R.id.like_layout, MyLikeActivity.class },
                { R.id.personal_cuppon_button, MyCouponBridgeActivity.class },
                { R.id.button_jumpto_list, AppManagerActivity2.class },
                { R.id.application_naver_downloadcenter_layout, NaverCenterActivity.class },
                { R.id.setting_button, SettingActivity.class } };
        for (Object[] entry : entries) {
            home.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void optionMenuItemsDoWhatTheySay() {
        NStoreActivity home = launch();
        Shadows.shadowOf(home).clickMenuItem(R.id.option_gamecenter);
        settle(200);
        // The game centre menu item puts the pager on page 0.
        assertEquals(0, home.getAppHomeFagment().getPager().getCurrentItem());
        Shadows.shadowOf(home).clickMenuItem(R.id.option_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // signed out, the update list asks for a sign-in first
        Shadows.shadowOf(home).clickMenuItem(R.id.option_update);
        Intent signIn = nextStarted();
        // Any class in the login ui package passes, so the check does not fix the exact sign-in
        // screen.
        assertTrue(signIn.getComponent().getClassName().startsWith("com.nhn.android.login.ui."));

        // Once the user is signed in, the same menu item opens the update screen directly.
        NLoginManager.loginOnDevice(home, LoginType.NORMAL, "tester", null, false);
        Shadows.shadowOf(home).clickMenuItem(R.id.option_update);
        assertEquals(MyAppsUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
        Shadows.shadowOf(home).clickMenuItem(R.id.option_logout);
        settle(300);
        // After the logout item and its settling, the device must no longer be signed in.
        assertTrue(!NLoginManager.isLoggedIn());
    }

    @Test
    public void pageLinkToAnAppOpensItsDetailPage() {
        NStoreActivity home = launch();
        WebView page = NStoreUIHelper.getCurrentPageWebView(home.getAppHomeFagment());
        // The link names the first catalog app and carries the __load=_app_end marker that the
        // page's web view client handles.
        String link = server.url("/appstore/inapp/detail.nhn?productNo=" + server.catalog.apps.get(0).productNo
                + "&__load=_app_end");
        // A true return means the client handled the link itself instead of letting the web view
        // load it.
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        // The home asks the app detail endpoint before it opens the detail screen.
        awaitRequests("/appStoreApp/nstore/appDetail.json", 1);
        Intent detail = null;
        // Polls for up to 5 s. Each round drains every started intent and keeps the one for
        // AppEndFirstActivity, because popups may be started alongside it.
        long end = System.currentTimeMillis() + 5000;
        while (detail == null && System.currentTimeMillis() < end) {
            settle(50);
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                if (AppEndFirstActivity.class.getName().equals(i.getComponent().getClassName())) {
                    detail = i;
                }
            }
        }
        assertNotNull(detail);
        // The detail screen receives the link unchanged as its data.
        assertEquals(link, detail.getDataString());
    }

    @Test
    public void tabChangeFromAPageMovesToTheStoredDefaultTab() {
        NStoreActivity home = launch();
        StorePreferenceManager.setIntValue("key_default_tab_gnb", R.id.gamecenterButton);
        NStoreHomeWebViewFragment page = (NStoreHomeWebViewFragment) NStoreUIHelper.findFragment(home.getSupportFragmentManager(), AppHomePage.TAG);
        page.postMainTabChange(R.id.gamecenterButton);
        settle(200);
        // The default tab is stored after the launch, so only the page's tab-change request can
        // apply it; with the game tab stored, the pager lands on page 0.
        assertEquals(0, home.getAppHomeFagment().getPager().getCurrentItem());
    }

    /** Starts the launcher intent of the manifest and the home it opens; drops what the start itself opened. */
    static NStoreActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent resolved from the manifest, so the test follows whatever the
        // manifest names as the launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity intro = Robolectric.buildActivity(NStoreIntroActivity.class, launcher).setup().get();
        settle(50);
        // The intro must finish itself and start the home, and the intent it started is used to
        // build the home.
        assertTrue(intro.isFinishing());
        Intent next = nextStarted();
        assertEquals(NStoreActivity.class.getName(), next.getComponent().getClassName());
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class, next).setup().get();
        // After 500 ms of settling, every intent still queued is drained, so later checks see only
        // screens started by the tests' own actions.
        settle(500);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the start's own popups
        }
        return home;
    }

    /** The next screen opened, past the recommendation popup that the start opens by itself (once a version). */
    static Intent nextStarted() {
        // Loops past any number of recommendation popups. A null intent ends the loop and fails
        // the assertion with its message.
        Intent intent;
        do {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && AppRecommendationPopupActivity.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull("no screen was opened", intent);
        return intent;
    }

    static String shownUrl(NStoreActivity home) {
        // Reads the shadow's record of the last URL handed to the current page web view.
        return Shadows.shadowOf(NStoreUIHelper.getCurrentPageWebView(home.getAppHomeFagment())).getLastLoadedUrl();
    }
}
