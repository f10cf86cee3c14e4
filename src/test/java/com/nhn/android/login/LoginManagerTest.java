/*
 * Drives the sign-in screen that LoginManager.loginByService asks to open: the test builds that
 * screen from the very intent the app started, types an id and password into its fields, clicks
 * sign-in and idles the main looper so posted results run. It then checks the login state, the
 * cookie, the update broadcast, the alarm count and the push-token request the stub server
 * recorded, and for sign-out the reverse, measured against counts taken before sign-in.
 */
package com.nhn.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.nstore.StoreTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in and sign-out from LoginManager, as the settings and the option menu call it. */
public class LoginManagerTest extends StoreTestCase {

    private static NLoginGlobalNormalSignInActivity openSignIn() {
        // Idling first lets the work posted by the application's start finish before the sign-in
        // is asked for.
        ShadowLooper.idleMainLooper();
        LoginManager.getInstance().loginByService(RuntimeEnvironment.getApplication());
        // The next started activity must be the sign-in screen; if the start had queued another
        // activity first, the assertion below fails.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NLoginGlobalNormalSignInActivity.class, intent).setup().get();
    }

    private static void signIn(Activity screen, String id, String password) {
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_id)).setText(id);
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_pw)).setText(password);
        // The click's results are posted, so the looper is idled before the caller checks
        // anything.
        screen.findViewById(R.id.nloginglobal_normal_signin_bt_signin).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean sent(String action) {
        // Every broadcast recorded for the application counts, so an earlier broadcast with the
        // same action also makes this true.
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signInRunsTheAfterLoginWorkAndSignOutClearsIt() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowLooper.idleMainLooper();
        // Counted after idling so the alarms armed by the start are in the base: sign-in must add
        // two and sign-out must bring the count back to this number.
        int armedAtStart = Shadows.shadowOf(alarms).getScheduledAlarms().size();
        NLoginGlobalNormalSignInActivity screen = openSignIn();
        String pushPath = "/appStoreApp/appStore/registerPushToken.json";
        // The start may already have sent a token, so only requests after this count belong to the
        // sign-in.
        int pushes = server.requestsTo(pushPath).size();

        signIn(screen, "memo", "secret");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("memo", LoginManager.getInstance().getNaverId());
        assertTrue(CookieManager.getInstance().getCookie("naver.com").contains("NID_ID=memo"));
        // after login: the update alarms are armed and the push token is sent for this id
        assertTrue(sent("com.nhn.android.appstore.service.update"));
        assertEquals(armedAtStart + 2, Shadows.shadowOf(alarms).getScheduledAlarms().size());
        // With, say, 1 earlier request, this waits for 2 and reads index 1, the first request made
        // after sign-in.
        assertEquals("memo", awaitRequests(pushPath, pushes + 1).get(pushes).userId());

        // A one-element array lets the anonymous callback hand its result back; it stays false
        // unless onLogoutResult reports success.
        final boolean[] result = new boolean[1];
        LoginManager.getInstance().logout(screen, new LogoutEventCallBack() {
            public void onLogoutStart() {
            }

            public void onLogoutResult(boolean success) {
                result[0] = success;
            }
        });
        // Sign-out finishes through posted work, so the looper is idled before its results are
        // checked.
        settle(300);

        assertTrue(result[0]);
        assertTrue(LoginManager.getInstance().isLoggedOut());
        assertNull(CookieManager.getInstance().getCookie("naver.com"));
        // The cookies for the stub server's own host are cleared as well.
        assertNull(CookieManager.getInstance().getCookie(server.url("/")));
        assertTrue(sent("com.nhn.android.appstore.alarm.update_cancel"));
        assertEquals(armedAtStart, Shadows.shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void anEmptyPasswordSignsNobodyIn() {
        NLoginGlobalNormalSignInActivity screen = openSignIn();

        signIn(screen, "memo", "");

        // The screen stays open and the error message shows instead.
        assertFalse(screen.isFinishing());
        assertTrue(LoginManager.getInstance().isLoggedOut());
        View error = screen.findViewById(R.id.nloginglobal_normal_signin_error_msg);
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
