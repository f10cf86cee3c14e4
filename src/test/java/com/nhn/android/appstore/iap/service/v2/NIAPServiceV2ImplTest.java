/*
 * Drives the v2 billing service from a game app's side. Setup registers a caller uid and package,
 * binds the real service and wraps its binder in RemoteBinder, so every call is marshalled as if
 * it crossed processes. Tests call getProductDetails, getPurchases and getBuyIntent, then open the
 * buy intent's saved intent as the purchase screen. They step through dialogs, the payment browser
 * or the sign-in screen, handing each started activity's result back to the screen by hand. All
 * waiting goes through await, which polls a condition and settles pending work in 20 ms steps for
 * up to ten seconds.
 */
package com.nhn.android.appstore.iap.service.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.iap.InAppPurchaseActivityV2;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.RemoteBinder;
import com.nhn.android.nstore.StoreTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import stubserver.IapEndpoints;

/**
 * Billing v2: a game app binds the service as Android binds it from another process (each
 * call through a Parcel to the service's onTransact), with its own uid and package name.
 */
public class NIAPServiceV2ImplTest extends StoreTestCase {

    /**
     * Package the test claims as the caller; setup maps CALLER_UID to this name alone, so any
     * other package name sent with this uid belongs to another app.
     */
    private static final String CALLER = "com.example.puzzle";
    private static final int CALLER_UID = 10123;
    /**
     * Request paths on the test server; tests compare request counts before and after a call to
     * show whether the call reached the server.
     */
    private static final String PRODUCTS = "/appStoreApp/appStore/productDetailV2.json";
    private static final String PURCHASES = "/appStoreApp/appStore/getPurchasesV2.json";
    private static final String RESERVE = "/appStoreApp/appStore/paymentV2.json";

    private Application app;
    /**
     * Proxy from Stub.asInterface over a RemoteBinder, so arguments and results travel through
     * Parcels rather than direct method calls.
     */
    private NIAPServiceV2 billing;

    @Before
    public void bindAsTheGameApp() {
        app = RuntimeEnvironment.getApplication();
        // ProcessHolders.release in the @After method undoes this registration between tests.
        ProcessHolders.holdThisApplication(app);
        // Runs work posted to the main looper so far, before the service is built.
        ShadowLooper.idleMainLooper();
        // These two steps make the package manager name CALLER for CALLER_UID and make the binder
        // report CALLER_UID as the calling uid, so the service sees the game as its caller.
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(CALLER_UID, CALLER);
        ShadowBinder.setCallingUid(CALLER_UID);
        // A running process named after the caller, with pid 4321, is registered with the activity
        // manager so a lookup among running processes can find the game.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(CALLER, 4321,
                new String[] { CALLER });
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        Intent bind = new Intent("com.nhn.android.appstore.iap.service.v2.NIAPServiceV2").setPackage(app.getPackageName());
        NIAPServiceV2Impl service = Robolectric.buildService(NIAPServiceV2Impl.class, bind).create().get();
        // Tells Robolectric that bindService for this component hands back the created service's
        // own onBind binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NIAPServiceV2Impl.class),
                service.onBind(bind));
        // One-element array, so the anonymous connection can pass the binder back out to this
        // method.
        final IBinder[] bound = new IBinder[1];
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered through the main looper, so bound[0] is only set after
        // this idle.
        ShadowLooper.idleMainLooper();
        billing = NIAPServiceV2.Stub.asInterface(new RemoteBinder(bound[0]));
    }

    @After
    public void releaseProcess() {
        ProcessHolders.release();
    }

    @Test
    public void theGameSellsAProductThroughThePaymentPage() throws Exception {
        signIn("memo");

        // One known and one unknown code: the expected split is gem10 alone in VALID_LIST and
        // nosuch in INVALID_LIST, with RESULT_CODE 0.
        Bundle details = billing.getProductDetails(CALLER, productCodes("gem10", "nosuch"));
        assertEquals(0, details.getInt("RESULT_CODE"));
        assertEquals(1, details.getStringArrayList("VALID_LIST").size());
        // List entries are JSON strings, so each is parsed before its productCode is read.
        assertEquals("gem10", new JSONObject(details.getStringArrayList("VALID_LIST").get(0)).getString("productCode"));
        assertEquals("nosuch", new JSONObject(details.getStringArrayList("INVALID_LIST").get(0)).getString("productCode"));

        // nothing is paid for yet
        Bundle purchases = billing.getPurchases(CALLER);
        assertEquals(0, purchases.getInt("RESULT_CODE"));
        assertTrue(purchases.getStringArrayList("PURCHASE_PRODUCT_CODE_LIST").isEmpty());

        // "order-7" is the developer payload; it must come back unchanged in PURCHASE_DATA at the
        // end.
        Bundle buy = billing.getBuyIntent(CALLER, "gem10", "order-7");
        assertEquals(0, buy.getInt("RESULT_CODE"));
        InAppPurchaseActivityV2 screen = openPurchaseScreen(buy);
        // The product name loads asynchronously, so it is polled for rather than read at once.
        await("the product shown", () -> "보석 10개".equals(text(screen, R.id.iap_product_name)));
        assertEquals("1,100원", text(screen, R.id.iap_purchase_real_price));

        screen.findViewById(R.id.layout_iap_purchase_real).performClick();
        // the checks before payment ask for the order-info agreement, then offer the mileage service
        AlertDialog agreement = awaitDialog(null);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(agreement).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The payment page is started for a result with request code 4001.
        ShadowActivity.IntentForResult payment = awaitStarted(screen);
        assertEquals(MiniBrowser.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(4001, payment.requestCode);
        // paymentSeq ties the page to the order record the test server keeps under
        // IapEndpoints.orders.
        String paymentSeq = payment.intent.getData().getQueryParameter("paymentSeq");
        MiniBrowser browser = Robolectric.buildActivity(MiniBrowser.class, payment.intent).setup().get();

        // the user pays on the page: the stand-in's billing records no payment, so the test does
        IapEndpoints.orders.get(paymentSeq).paid = true;
        WebView page = findWebView(browser.getWindow().getDecorView());
        // Handing the success URL straight to the page's WebViewClient reports the payment; the
        // browser is then expected to finish.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nspcsp://success?paymentSeq=" + paymentSeq);
        assertTrue(browser.isFinishing());
        // Robolectric does not route results between activities, so the browser's result code and
        // intent go to the screen by hand, with the intent it was started with.
        Shadows.shadowOf(screen).receiveResult(payment.intent, Shadows.shadowOf(browser).getResultCode(),
                Shadows.shadowOf(browser).getResultIntent());

        // Completion is asynchronous; once the screen finishes, its result must be RESULT_OK,
        // carrying RESULT_CODE 0, PURCHASE_DATA that echoes product and payload, and a non-empty
        // SIGNATURE.
        await("the purchase answered", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(0, result.getIntExtra("RESULT_CODE", -1));
        JSONObject purchase = new JSONObject(result.getStringExtra("PURCHASE_DATA"));
        assertEquals("gem10", purchase.getString("productCode"));
        assertEquals("order-7", purchase.getString("developerPayload"));
        assertFalse(result.getStringExtra("SIGNATURE").isEmpty());
    }

    @Test
    public void aSecondBuyIntentCarriesItsOwnProductWhileTheFirstIsUnsent() throws Exception {
        signIn("memo");

        // The first buy intent is requested and left unsent.
        billing.getBuyIntent(CALLER, "gem10", "a");
        // PendingIntents that differ only in their extras match each other in Android, so the
        // second could come back carrying the first's extras; the check reads the second's own.
        PendingIntent second = billing.getBuyIntent(CALLER, "noads", "b").getParcelable("BUY_INTENT");
        Intent saved = Shadows.shadowOf(second).getSavedIntent();
        assertEquals("noads", saved.getStringExtra("productCode"));
        assertEquals("b", saved.getStringExtra("developerPayload"));
    }

    @Test
    public void aCallerNamingAnotherAppsPackageIsRefused() throws Exception {
        signIn("memo");
        // Requests so far to both read endpoints; the total must be unchanged after the refused
        // calls.
        int asked = server.requestsTo(PRODUCTS).size() + server.requestsTo(PURCHASES).size();

        // this uid owns only the game; it asks as the music app
        assertEquals(3, billing.getProductDetails("com.example.music", productCodes("month")).getInt("RESULT_CODE"));
        Bundle buy = billing.getBuyIntent("com.example.music", "month", null);
        assertEquals(3, buy.getInt("RESULT_CODE"));
        // A refused buy request carries no BUY_INTENT at all.
        assertNull(buy.getParcelable("BUY_INTENT"));
        assertEquals(3, billing.getPurchases("com.example.music").getInt("RESULT_CODE"));
        // refused before the server is asked
        assertEquals(asked, server.requestsTo(PRODUCTS).size() + server.requestsTo(PURCHASES).size());
    }

    @Test
    public void aSignedOutUserSignsInBeforeAnythingIsReserved() throws Exception {
        // Without a signed-in user, getPurchases answers 11.
        assertEquals(11, billing.getPurchases(CALLER).getInt("RESULT_CODE"));

        // A buy intent is still issued while signed out, here with a null payload.
        InAppPurchaseActivityV2 screen = openPurchaseScreen(billing.getBuyIntent(CALLER, "noads", null));
        await("the product shown", () -> "광고 제거".equals(text(screen, R.id.iap_product_name)));
        assertEquals("네이버 아이디 로그인 후 구매를 진행합니다.", text(screen, R.id.iap_user_id));
        // Reservations so far; clicking buy while signed out must not add one.
        int reservations = server.requestsTo(RESERVE).size();

        screen.findViewById(R.id.layout_iap_purchase_real).performClick();
        // The sign-in screen is started for a result with request code 6000, before any
        // reservation.
        ShadowActivity.IntentForResult signIn = awaitStarted(screen);
        assertEquals(6000, signIn.requestCode);
        assertEquals(reservations, server.requestsTo(RESERVE).size());

        NLoginGlobalNormalSignInActivity login = Robolectric.buildActivity(NLoginGlobalNormalSignInActivity.class,
                signIn.intent).setup().get();
        ((NLoginGlobalEditView) login.findViewById(R.id.nloginglobal_normal_signin_textview_id)).setText("memo");
        ((NLoginGlobalEditView) login.findViewById(R.id.nloginglobal_normal_signin_textview_pw)).setText("secret");
        login.findViewById(R.id.nloginglobal_normal_signin_bt_signin).performClick();
        // Runs the sign-in's posted work so the login activity has set its result before it is
        // read.
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(screen).receiveResult(signIn.intent, Shadows.shadowOf(login).getResultCode(),
                Shadows.shadowOf(login).getResultIntent());
        // The screen shows the signed-in id once the result has been handled.
        await("the id named", () -> text(screen, R.id.iap_user_id).contains("memo"));
    }

    private InAppPurchaseActivityV2 openPurchaseScreen(Bundle buy) {
        // Fails at once if the service gave no buy intent.
        PendingIntent intent = buy.getParcelable("BUY_INTENT");
        assertNotNull(intent);
        // the game starts the intent for a result, so the screen knows its caller
        ActivityController<InAppPurchaseActivityV2> controller = Robolectric.buildActivity(InAppPurchaseActivityV2.class,
                Shadows.shadowOf(intent).getSavedIntent());
        // The calling package is set before setup(), so it is in place while the activity is
        // created.
        Shadows.shadowOf(controller.get()).setCallingPackage(CALLER);
        return controller.setup().get();
    }

    private void signIn(String id) {
        // Signs in on the device, then settles for 300 so the sign-in's work has run before the
        // test goes on.
        NLoginManager.loginOnDevice(app, LoginType.NORMAL, id, null, false);
        settle(300);
    }

    private static Bundle productCodes(String... codes) {
        Bundle bundle = new Bundle();
        // putStringArrayList takes an ArrayList, so the fixed-size list from Arrays.asList is
        // copied into one.
        bundle.putStringArrayList("PRODUCT_CODE_LIST", new ArrayList<String>(Arrays.asList(codes)));
        return bundle;
    }

    private static String text(Activity screen, int id) {
        // String.valueOf turns the view's CharSequence into a String.
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    private static ShadowActivity.IntentForResult awaitStarted(Activity screen) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next started-for-result intent off the shadow's queue; the array
        // keeps the one found so it can be returned after the lambda.
        await("an activity started", () -> (started[0] = Shadows.shadowOf(screen).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** The dialog shown after the given one. */
    private static AlertDialog awaitDialog(AlertDialog previous) throws Exception {
        // Waits until the latest dialog is non-null, showing and not the given one; with a null
        // previous, any showing dialog qualifies.
        await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first search returning the first WebView in child order, or null if the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; a condition that holds on the first check returns without
        // settling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            // Settles pending work for 20 between checks, so background tasks and posted UI
            // updates can advance the condition.
            settle(20);
        }
    }
}
