/*
 * Starts the main activity on a fresh application holder, with the notice manager finished, and
 * waits for its promotion-check request. It then expects the shortcut offer dialog with two
 * entries. Confirming must broadcast two install-shortcut requests carrying the backup and
 * app-manager deep links, close the dialog and start the recommendation popup.
 */
package com.nhn.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.nhn.android.appstore.R;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.nstore.ProcessHolders;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.common.ShortcutCreator;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.view.AppRecommendationPopupActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Once a version, the start (with no event running) offers the backup and app-manager
 * shortcuts; confirming adds both and leads on to the recommended apps.
 */
public class ShortcutDialogTest extends StoreTestCase {

    @Test
    public void theStartOffersBothShortcutsThenTheRecommendations() {
        Application app = RuntimeEnvironment.getApplication();
        ProcessHolders.holdThisApplication(app);
        NaverNoticeManager.getInstance().finish();
        // The request count before the start. The dialog is checked only after the activity has
        // made one more promotion request, and the 200 ms settle gives it time to show.
        int events = server.requestsTo("/appStoreApp/nstore/isInvitePromotionInProgess.json").size();

        Robolectric.buildActivity(NStoreActivity.class).setup().get();
        awaitRequests("/appStoreApp/nstore/isInvitePromotionInProgess.json", events + 1);
        settle(200);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof AddShortcutDialog.ShortcutDialog && offer.isShowing());
        assertEquals(2, ((ListView) offer.findViewById(R.id.add_shortcut_popup_list)).getAdapter().getCount());

        // Broadcasts sent before the click are skipped, so only the shortcut requests the confirm
        // sends are counted.
        int sentBefore = Shadows.shadowOf(app).getBroadcastIntents().size();
        offer.findViewById(R.id.add_shortcut_popup_confirm).performClick();
        List<String> added = new ArrayList<String>();
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        for (Intent i : sent.subList(sentBefore, sent.size())) {
            if (ShortcutCreator.ACTION_INSTALL_SHORTCUT.equals(i.getAction())) {
                // Each shortcut's target is read from the data string of its
                // EXTRA_SHORTCUT_INTENT, which holds the deep link and its version.
                added.add(((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
            }
        }
        assertEquals(2, added.size());
        assertTrue(added.contains("appstore://backup?action=start&version=13"));
        assertTrue(added.contains("appstore://smartcare?action=totalapp&version=14"));
        assertTrue(!offer.isShowing());

        Intent next = null;
        // Takes every started activity in turn and keeps the recommendation popup if it is among
        // them, since other activities may have been started too.
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null;) {
            if (AppRecommendationPopupActivity.class.getName().equals(i.getComponent().getClassName())) {
                next = i;
            }
        }
        assertNotNull("no recommendations", next);
    }
}
