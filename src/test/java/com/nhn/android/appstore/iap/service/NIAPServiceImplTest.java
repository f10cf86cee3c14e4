/*
 * Binds NIAPServiceImpl as a game app would and sends it billing requests as Bundles keyed by
 * REQUEST_CODE, each carrying the app's IAP key and app code. The sign-in query answers false,
 * then true after a device sign-in. A product query splits the codes into valid and invalid. A
 * payment request returns a PendingIntent for InAppPurchaseActivity in its reply, while a payment
 * sequence arrives through the callback. Binding happens in @Before and ProcessHolders is released
 * in @After.
 */
package com.nhn.android.appstore.iap.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.nhn.android.appstore.iap.InAppPurchaseActivity;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.RemoteBinder;
import com.nhn.android.nstore.StoreTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Billing v1: a game app sends its Bundle requests with its IAP key, from another process. */
public class NIAPServiceImplTest extends StoreTestCase {

    /**
     * Sent with every request by request(); they identify the calling game app.
     */
    private static final String IAP_KEY = "PZL-7F3A-21C9";
    private static final String APP_CODE = "APP100003";

    private Application app;
    private NIAPService billing;

    @Before
    public void bindAsTheGameApp() {
        app = RuntimeEnvironment.getApplication();
        ProcessHolders.holdThisApplication(app);
        ShadowLooper.idleMainLooper();
        Intent bind = new Intent("com.nhn.android.appstore.iap.service.NIAPService").setPackage(app.getPackageName());
        NIAPServiceImpl service = Robolectric.buildService(NIAPServiceImpl.class, bind).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NIAPServiceImpl.class),
                service.onBind(bind));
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
        // The second idle runs the connection callback, so bound[0] holds the binder before it is
        // wrapped.
        ShadowLooper.idleMainLooper();
        // Wrapped in RemoteBinder so that each call goes through the binder as from another
        // process.
        billing = NIAPService.Stub.asInterface(new RemoteBinder(bound[0]));
    }

    @After
    public void releaseProcess() {
        // Undoes the hold taken in bindAsTheGameApp, so the next test starts from its own
        // application.
        ProcessHolders.release();
    }

    @Test
    public void theRequestsAnswerProductsThePaymentScreenAndTheSignInState() throws Exception {
        // REQ008 asks for the sign-in state, answered with RES011 and "false" before any sign-in
        // and "true" after it.
        Bundle signedIn = billing.sendRequest(request("REQ008"));
        assertEquals("RES011", signedIn.getString("RESULT_CODE"));
        assertEquals("false", signedIn.getString("RESULT_VALUE"));
        NLoginManager.loginOnDevice(app, LoginType.NORMAL, "memo", null, false);
        settle(300);
        assertEquals("true", billing.sendRequest(request("REQ008")).getString("RESULT_VALUE"));

        Bundle infos = request("REQ002");
        // One known and one unknown product code; the RESULT_VALUE JSON must list them under valid
        // and invalid respectively.
        infos.putStringArrayList("productCodes", new ArrayList<String>(Arrays.asList("gem10", "nosuch")));
        Bundle products = billing.sendRequest(infos);
        assertEquals("RES002", products.getString("RESULT_CODE"));
        JSONObject value = new JSONObject(products.getString("RESULT_VALUE"));
        assertEquals("gem10", value.getJSONArray("valid").getJSONObject(0).getString("productCode"));
        assertEquals("nosuch", value.getJSONArray("invalid").getJSONObject(0).getString("productCode"));

        // a payment: the payment sequence goes to the callback, the payment screen's intent to the reply
        final List<Bundle> heard = new CopyOnWriteArrayList<Bundle>();
        Bundle pay = request("REQ004");
        pay.putString("productCode", "gem10");
        pay.putInt("paymentPrice", 1100);
        // The reply comes back at once with RES007 and the payment screen's PendingIntent, while
        // the callback result is only seen after the looper idles below.
        Bundle reply = billing.sendRequestWithCallback(pay, new NIAPServiceCallback.Stub() {
            @Override
            public void onReceiveResult(Bundle result) {
                heard.add(result);
            }
        });
        assertEquals("RES007", reply.getString("RESULT_CODE"));
        PendingIntent iapIntent = reply.getParcelable("iapIntent");
        assertNotNull(iapIntent);
        // getSavedIntent gives the Intent inside the PendingIntent, which must target
        // InAppPurchaseActivity and carry the product detail JSON.
        Intent screen = Shadows.shadowOf(iapIntent).getSavedIntent();
        assertEquals(InAppPurchaseActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("보석 10개", new JSONObject(screen.getStringExtra("productDetail")).getJSONObject("product")
                .getString("productName"));
        ShadowLooper.idleMainLooper();
        // Exactly one callback arrives, with RES001; its paymentSeq must match the one given to
        // the payment screen, tying both answers to the same payment.
        assertEquals(1, heard.size());
        assertEquals("RES001", heard.get(0).getString("RESULT_CODE"));
        assertEquals(screen.getStringExtra("paymentSeq"),
                new JSONObject(heard.get(0).getString("RESULT_VALUE")).getString("paymentSeq"));
    }

    /**
     * Builds the common request Bundle; callers add their own keys, such as productCodes, or
     * productCode and paymentPrice.
     */
    private static Bundle request(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_CODE", code);
        bundle.putString("IAP_KEY", IAP_KEY);
        bundle.putString("appCode", APP_CODE);
        return bundle;
    }
}
