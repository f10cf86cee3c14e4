/*
 * Exercises AppStoreInviteCodeInputActivity against the test server. A signed-in user opens the
 * screen, which first asks whether that user may accept an invite. Typed codes then go to the
 * accept call, and each answer appears in an AppstoreEventAlertDialog. A refused code clears the
 * field for re-entry. An accepted code is sent without its surrounding spaces. An empty field is
 * refused on the device with no request.
 */
package com.nhn.android.appstore.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubStoreServer;

/** The invite code: the code screen sends a typed code and shows the server's answer. */
public class EventInviteCodeTest extends StoreTestCase {

    /**
     * ACCEPTABLE is asked when the screen opens and also reveals the caller's own invite code;
     * ACCEPT receives the typed codes.
     */
    private static final String ACCEPTABLE = "/appStoreApp/nstore/isInvitePromotionAcceptableUser.json";
    private static final String ACCEPT = "/appStoreApp/nstore/invitePromotionAccept.json";

    /**
     * Set before each test to that test's Robolectric application.
     */
    private Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        ProcessHolders.holdThisApplication(app);
    }

    @Test
    public void aTypedCodeIsSentAndTheServersAnswerShown() throws Exception {
        // The friend's code is fetched first, so that a code the server did issue can be sent
        // later.
        String friendsCode = ownCodeOf("friend13");
        AppStoreInviteCodeInputActivity screen = openSignedIn("invitee13");
        assertTrue(screen.getInputEditTextView().isEnabled());
        assertTrue(screen.getMyCodeText().getText().length() > 0);

        // a code the server never issued is refused, and the field is offered again
        Dialog answer = send(screen, "ZZZZZZ");
        assertEquals("올바른 초대 코드가 아닙니다. 다시 확인해 주세요.", text(answer, R.id.event_message_box_message));
        assertEquals(app.getString(R.string.event_cuppon_re_input), text(answer, R.id.event_btn_confirm));
        answer.findViewById(R.id.event_btn_confirm).performClick();
        // Confirming the refusal dialog must leave the input empty for a new try.
        assertEquals("", screen.getInputEditTextView().getText().toString());

        // The spaces around the code are added on purpose; the last ACCEPT request must carry the
        // code without them.
        answer = send(screen, " " + friendsCode + " ");
        List<StubStoreServer.Request> sent = server.requestsTo(ACCEPT);
        assertEquals(friendsCode, sent.get(sent.size() - 1).param("inviteCode"));
        assertEquals("초대 코드가 등록되었습니다. 쿠폰함에서 혜택을 확인하세요.", text(answer, R.id.event_message_box_message));
        assertEquals(app.getString(R.string.event_cuppon_cofirm), text(answer, R.id.event_btn_confirm));
    }

    @Test
    public void anEmptyCodeIsRefusedWithoutAskingTheServer() {
        AppStoreInviteCodeInputActivity screen = openSignedIn("invitee13b");
        // Counted before the click; the count must be unchanged after settle, proving no request
        // went out for the empty field.
        int sent = server.requestsTo(ACCEPT).size();
        screen.getInputButton().performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer instanceof AppstoreEventAlertDialog && answer.isShowing());
        assertEquals(app.getString(R.string.event_erro_message4), text(answer, R.id.event_message_box_message));
        settle(300);
        assertEquals(sent, server.requestsTo(ACCEPT).size());
    }

    /**
     * Signs the id in on the device, opens the screen and waits for the one ACCEPTABLE request it
     * makes, counted from before the screen was built.
     */
    private AppStoreInviteCodeInputActivity openSignedIn(String id) {
        NLoginManager.loginOnDevice(app, LoginType.NORMAL, id, null, false);
        settle(300);
        int asked = server.requestsTo(ACCEPTABLE).size();
        AppStoreInviteCodeInputActivity screen = Robolectric.buildActivity(AppStoreInviteCodeInputActivity.class).setup().get();
        awaitRequests(ACCEPTABLE, asked + 1);
        settle(200);
        return screen;
    }

    /**
     * Types the code, clicks send and waits for the new ACCEPT request. It then returns the dialog
     * shown for the answer, failing unless that dialog is a showing AppstoreEventAlertDialog.
     */
    private static Dialog send(AppStoreInviteCodeInputActivity screen, String code) {
        int sent = server.requestsTo(ACCEPT).size();
        screen.getInputEditTextView().setText(code);
        screen.getInputButton().performClick();
        awaitRequests(ACCEPT, sent + 1);
        settle(200);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer instanceof AppstoreEventAlertDialog && answer.isShowing());
        return answer;
    }

    /** The code the server gives the id on its own device's code screen. */
    @SuppressWarnings("unchecked")
    private static String ownCodeOf(String id) throws Exception {
        // Sends the id only as the user cookie, without a device sign-in, so the friend's code is
        // read without changing who is signed in; myInviteCode is taken from the answer's result
        // object.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url(ACCEPTABLE)).openConnection();
        c.setRequestProperty("Cookie", StubStoreServer.USER_COOKIE + "=" + id);
        InputStream in = c.getInputStream();
        Map<String, Object> answer = StubStoreServer.MAPPER.readValue(in, Map.class);
        in.close();
        return (String) ((Map<String, Object>) answer.get("result")).get("myInviteCode");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
