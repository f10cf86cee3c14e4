/*
 * Simulates another app asking the store to sign in. A REQUEST_LOGIN broadcast leads to
 * AppLoginService being started; signed out, it opens the sign-in screen, where the test types an
 * id and password and taps sign in, then expects the user signed in and a LOGIN_RESULT broadcast
 * with a true extra. Before the broadcast the test holds the application in ProcessHolders and
 * clears the DataController singleton, and the @After hook releases ProcessHolders again.
 */
package com.nhn.android.nstore.drmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.nhn.android.appstore.R;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Another app asks the store by broadcast to sign the user in and hears the result. */
public class AppLoginServiceTest extends StoreTestCase {

    @After
    public void releaseProcess() {
        // Runs after each test so the held application does not carry into the next one.
        ProcessHolders.release();
    }

    @Test
    public void aLoginRequestSignsInAndBroadcastsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessHolders.holdThisApplication(app);
        newDataController();
        // Lets work posted while setting up run before the broadcast is sent.
        ShadowLooper.idleMainLooper();

        app.sendBroadcast(new Intent("com.nhn.android.appstore.REQUEST_LOGIN"));
        // Idling delivers the broadcast to its receiver; the service it started is then run by
        // hand.
        ShadowLooper.idleMainLooper();
        runNextStartedService(AppLoginService.class);

        // signed out: the service opens the sign-in screen
        Intent signIn = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(NLoginGlobalNormalSignInActivity.class.getName(), signIn.getComponent().getClassName());
        NLoginGlobalNormalSignInActivity screen = Robolectric.buildActivity(NLoginGlobalNormalSignInActivity.class, signIn)
                .setup().get();
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_id)).setText("memo");
        ((NLoginGlobalEditView) screen.findViewById(R.id.nloginglobal_normal_signin_textview_pw)).setText("secret");
        screen.findViewById(R.id.nloginglobal_normal_signin_bt_signin).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(LoginManager.getInstance().isLoggedIn());
        // Keeps the last LOGIN_RESULT broadcast recorded, so when several exist only the latest is
        // checked.
        Intent result = null;
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.nhn.android.appstore.LOGIN_RESULT".equals(i.getAction())) {
                result = i;
            }
        }
        assertNotNull(result);
        assertTrue(result.getBooleanExtra("LOGIN_RESULT", false));
    }

    /**
     * The data controller of a new process: here earlier tests share the class loader, and a restore
     * one of them left running would hold the sign-in event back from the service.
     */
    private static void newDataController() throws Exception {
        Field instance = DataController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A null target works for a static field; the field is made accessible first because it is
        // private or otherwise hidden.
        instance.set(null, null);
    }
}
