package com.nhn.android.appstore.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.common.end.CommonEndActivity;
import com.nhn.android.nstore.main.NStoreActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.NoticeEventEndpoints;

/** The events: a running invite promotion shows its popup at the start, and the popup opens its landing page. */
public class EventPopupTest extends StoreTestCase {

    private static final String EVENT = "/appStoreApp/nstore/isInvitePromotionInProgess.json";

    /** As in a new process: no notice request of an earlier test is left in progress (its end leads to the event check). */
    @Before
    public void freshProcess() {
        ProcessHolders.holdThisApplication(RuntimeEnvironment.getApplication());
        NaverNoticeManager.getInstance().finish();
    }

    @After
    public void endPromotion() {
        NoticeEventEndpoints.endInvitePromotion();
    }

    @Test
    public void aRunningPromotionShowsItsPopupWithItsLanding() {
        Application app = RuntimeEnvironment.getApplication();
        NoticeEventEndpoints.startInvitePromotion("친구 초대 이벤트", "친구를 초대하면 쿠폰을 드려요.");
        int events = server.requestsTo(EVENT).size();

        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class).setup().get();
        awaitRequests(EVENT, events + 1);
        settle(200);
        // the drawer offers the invite code entry under the promotion's title
        assertEquals(View.VISIBLE, home.findViewById(R.id.invite_code_input_layout).getVisibility());
        assertEquals("친구 초대 이벤트", ((TextView) home.findViewById(R.id.event_title)).getText().toString());

        Intent popupIntent = null;
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) {
            if (AppstoreEventPopupActivity.class.getName().equals(i.getComponent().getClassName())) {
                popupIntent = i;
            }
        }
        assertNotNull("no event popup", popupIntent);
        String landing = NoticeEventEndpoints.promotionUrl(server);
        assertEquals(landing, popupIntent.getStringExtra("landing_url"));

        AppstoreEventPopupActivity popup = Robolectric.buildActivity(AppstoreEventPopupActivity.class, popupIntent).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("친구를 초대하면 쿠폰을 드려요.", ((TextView) shown.findViewById(R.id.event_invite_message)).getText().toString());

        // its detail button opens the landing page in the app's own page screen
        shown.findViewById(R.id.go_detail).performClick();
        Intent page = Shadows.shadowOf(popup).getNextStartedActivity();
        assertEquals(CommonEndActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(landing.replace("/web/", "/inapp/") + "?__load=_app_end&_title=이벤트", page.getDataString());
        assertTrue(popup.isFinishing());
    }
}
