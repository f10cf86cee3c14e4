/*
 * Exercises the app detail page against the stub store server. openDetail asks AppEndPageLauncher
 * for a detail URL, waits for the detail request and the started intent, then builds
 * AppEndFirstActivity from that intent; awaitStarted polls for such intents. The first test checks
 * the titles, the download button before and after the package is installed, like and unlike
 * requests, the share chooser and the screenshot screen. The other tests cover a package absent
 * from the catalogue, offered in the market after a dialog, and an unknown product number, which
 * starts nothing.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubStoreServer;

/** The app detail page: AppEndPageLauncher, AppEndFirstActivity and AppEndPage. */
public class AppEndPageTest extends StoreTestCase {

    static final String DETAIL = "/appStoreApp/nstore/appDetail.json";
    static final String LIKE = "/appStoreApp/nstore/addFavoriteProduct.json";
    static final String UNLIKE = "/appStoreApp/nstore/removeFavoriteProduct.json";

    /** A device with its SD card in: the page keeps the app icon in the external cache. */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the detail page of productNo through the launcher, as the store's web pages do. */
    static ActivityController<AppEndFirstActivity> openDetail(String productNo) {
        // A plain activity, used only to capture the intent the launcher starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Requests are counted first so the one made here is picked out by index.
        int served = server.requestsTo(DETAIL).size();
        String url = server.url("/appstore/inapp/detail.nhn?productNo=" + productNo + "&__load=_app_end");
        AppEndPageLauncher.requestAppEndInfo(caller, url, AppstoreCommonTitleBar.GO_BACK);
        assertEquals(productNo, awaitRequests(DETAIL, served + 1).get(served).param("productNo"));
        // The intent is started only after the detail answer comes back, so it is polled for
        // rather than read once.
        Intent intent = awaitStarted(caller);
        assertEquals(AppEndFirstActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getDataString());
        // setup takes the activity through resume; the settle gives the page time to load before
        // callers check it.
        ActivityController<AppEndFirstActivity> controller = Robolectric.buildActivity(AppEndFirstActivity.class, intent).setup();
        settle(300);
        return controller;
    }

    /**
     * Polls every 50 ms for up to 5 seconds; each getNextStartedActivity call consumes the intent
     * it returns.
     */
    static Intent awaitStarted(Activity activity) {
        long end = System.currentTimeMillis() + 5000;
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            settle(50);
        }
        assertNotNull("nothing started", intent);
        return intent;
    }

    @Test
    public void detailPageShowsTheAppAndCarriesItsActions() throws Exception {
        // The like request is checked against this user id below.
        NLoginManager.loginOnDevice(RuntimeEnvironment.getApplication(), LoginType.NONE, "liker", null, false);
        ActivityController<AppEndFirstActivity> controller = openDetail("100001");
        AppEndFirstActivity activity = controller.get();
        AppEndPage page = activity.getFragment();

        // header, header title and title bar show the app; not installed, the download button is offered
        assertEquals("간단 메모", text(page.mWebViewTitleBar, R.id.append_title));
        assertEquals("간단 메모", text(activity.findViewById(R.id.commonTitleBar), R.id.titleName));
        assertEquals("생산성", text(activity.titleBarView.getView(), R.id.titleName));
        assertDownloadOffered(page, true);

        // installed at the store's version: the button turns to "open"
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.memo";
        installed.versionCode = 12;
        installed.versionName = "1.2.0";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Pausing and resuming makes the page look at the installed state again.
        controller.pause().resume();
        settle(300);
        assertDownloadOffered(page, false);
        assertEquals(-3, page.mWebViewTitleBar.getProgressButton().getButtonState());

        // like, then unlike after the confirmation
        int likes = server.requestsTo(LIKE).size();
        int unlikes = server.requestsTo(UNLIKE).size();
        // The first call sends a like; after the settle the second call asks for confirmation, and
        // only the positive button sends the unlike.
        page.processSetFavorite();
        StubStoreServer.Request like = awaitRequests(LIKE, likes + 1).get(likes);
        assertEquals("100001", like.param("originalProductId"));
        assertEquals("liker", like.userId());
        settle(200);
        page.processSetFavorite();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("100001", awaitRequests(UNLIKE, unlikes + 1).get(unlikes).param("originalProductId"));

        // share offers a chooser with the web address of the page
        page.mFooterView.findViewById(R.id.action_share).performClick();
        // The share click starts a chooser whose EXTRA_INTENT holds the send intent with the page
        // address.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text itself is the failure message, so a mismatch shows the address that was sent.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/appstore/web/detail.nhn?productNo=100001"));

        // a screenshot link of the page opens the screenshot screen at that picture
        page.shouldOverrideUrlLoading(page.getWebView(),
                "http://" + storeWebHost() + "/appstore/inapp/screenshot.nhn?productNo=100001&index=1&__load=_scst");
        Intent shots = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AppEndScreenShotActivity.class.getName(), shots.getComponent().getClassName());
        // Index 1 is passed through; with two screenshots the pager opens at the second one,
        // counting from 0.
        assertEquals(1, shots.getIntExtra("index", -1));
        AppEndScreenShotActivity screen = Robolectric.buildActivity(AppEndScreenShotActivity.class, shots).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.append_screenshot_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The picture shown first is fetched, here the second file, 2.png.
        awaitRequests("/screenshot/100001/2.png", 1);
    }

    @Test
    public void appOutsideTheCatalogueIsOfferedInTheMarket() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int served = server.requestsTo(DETAIL).size();
        // A launcher with a no-op progress bar, asked by package name rather than by product
        // number.
        new AbstractAppEndLaunch(caller, null, null) {
            @Override
            public void showProgressBar(boolean flag) {
            }
        }.goAppEnd("org.example.elsewhere");
        // A package lookup sends pkgName instead of productNo.
        assertEquals("org.example.elsewhere", awaitRequests(DETAIL, served + 1).get(served).param("pkgName"));
        settle(300);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        // Confirming the dialog starts a market intent for the same package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals("market://details?id=org.example.elsewhere", market.getDataString());
    }

    @Test
    public void unknownProductNumberOpensNothing() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int served = server.requestsTo(DETAIL).size();
        AppEndPageLauncher.requestAppEndInfo(caller,
                server.url("/appstore/inapp/detail.nhn?productNo=999999&__load=_app_end"), AppstoreCommonTitleBar.GO_BACK);
        awaitRequests(DETAIL, served + 1);
        // Waits 500 ms after the answer; no activity may start and the caller must stay open.
        settle(500);
        assertNull(Shadows.shadowOf(caller).getNextStartedActivity());
        assertFalse(caller.isFinishing());
    }

    /**
     * When offered, both download buttons are visible and both progress views gone; otherwise the
     * reverse.
     */
    private static void assertDownloadOffered(AppEndPage page, boolean offered) {
        int button = offered ? View.VISIBLE : View.GONE;
        int progress = offered ? View.GONE : View.VISIBLE;
        assertEquals(button, page.mWebViewTitleBar.findViewById(R.id.append_download_button).getVisibility());
        assertEquals(progress, page.mWebViewTitleBar.findViewById(R.id.downloadlist_progress).getVisibility());
        assertEquals(button, page.mFooterView.findViewById(R.id.action_button).getVisibility());
        assertEquals(progress, page.mFooterView.findViewById(R.id.footer_downloadlist_progress).getVisibility());
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
