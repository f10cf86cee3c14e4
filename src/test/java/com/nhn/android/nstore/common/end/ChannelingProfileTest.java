/*
 * Checks the game-channelling profile from the settings screen to its web page. The first test
 * signs in, opens SettingActivity, expects a profile request for that user, waits for the invite
 * code to appear, then opens the profile page and hands its web view a copy link, expecting the
 * code on the clipboard. The second test opens the page straight away with an empty code and
 * expects an empty clip and an activity still open. openProfile checks the launcher's intent and
 * the page title before returning the body fragment.
 */
package com.nhn.android.nstore.common.end;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.main.SettingActivity;
import com.nhn.android.nstore.main.view.mypage.SlideProfileView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The game-channelling profile: CommonEndActivity, ChannelingProfileWebViewFragment, ChannelingApiBO. */
public class ChannelingProfileTest extends StoreTestCase {

    static final String PROFILE = "/appStoreApp/NMobileGame/getProfile.json";

    @Test
    public void profileIsFetchedAndItsInviteCodeCopied() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NLoginManager.loginOnDevice(app, LoginType.NONE, "gamer", null, false);

        // the settings screen fetches the profile through ChannelingApiBO and shows its invite code
        int served = server.requestsTo(PROFILE).size();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waits for one more profile request than before the screen opened and checks that it was
        // sent for the signed-in user.
        assertEquals("gamer", awaitRequests(PROFILE, served + 1).get(served).userId());
        TextView code = (TextView) settings.findViewById(R.id.setup_main_invite_code);
        // The code arrives asynchronously, so this polls every 50 ms for up to 5 seconds; on
        // timeout the loop just ends and the emptiness check below fails.
        for (long end = System.currentTimeMillis() + 5000; code.length() == 0 && System.currentTimeMillis() < end;) {
            settle(50);
        }
        String inviteCode = code.getText().toString();
        assertFalse(inviteCode.isEmpty());

        // the profile page opens in the channelling web view; its copy link puts the code on the clipboard
        ChannelingProfileWebViewFragment page = openProfile(settings);
        // True means the web view does not load the link itself; the copy is done from the
        // inviteCode query parameter.
        assertTrue(page.shouldOverrideUrlLoading(page.getWebView(), "mgcweb2app://inviteCodeCopy?inviteCode=" + inviteCode));
        assertEquals(inviteCode, clipboardText(app));
    }

    @Test
    public void emptyInviteCodeCopiesNothingAndKeepsThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NLoginManager.loginOnDevice(app, LoginType.NONE, "gamer", null, false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelingProfileWebViewFragment page = openProfile(caller);
        assertTrue(page.shouldOverrideUrlLoading(page.getWebView(), "mgcweb2app://inviteCodeCopy?inviteCode="));
        // Expects a clip whose first item has empty text; had no clip been set, clipboardText
        // would throw instead.
        assertEquals("", clipboardText(app));
        assertFalse(page.getActivity().isFinishing());
    }

    private static ChannelingProfileWebViewFragment openProfile(Activity from) {
        // Launches from the given activity; the intent is only recorded, so it is read back and
        // the activity built by hand.
        CommonEndActivityLauncher.launchCommonActivityProfile(from, SlideProfileView.mProfileUrl);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(CommonEndActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SlideProfileView.mProfileUrl, intent.getDataString());
        CommonEndActivity activity = Robolectric.buildActivity(CommonEndActivity.class, intent).setup().get();
        assertEquals("내 정보", ((TextView) activity.findViewById(R.id.titleName)).getText().toString());
        // The cast fails if a different fragment type sits in bodyPanel.
        return (ChannelingProfileWebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bodyPanel);
    }

    private static String clipboardText(Context app) {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // String.valueOf turns a null item text into "null" rather than throwing.
        return String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
    }
}
