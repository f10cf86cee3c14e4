/*
 * Tests the recommendation popup activity against the stub server. After signing in, it waits for
 * the popup's request and for the dialog to show. It then checks that the dialog lists five apps
 * with the best rated first. Tapping a row's download button must complete that app's download,
 * start the updates screen on tab 1, and finish the popup.
 */
package com.nhn.android.nstore.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadService;
import com.nhn.android.download.DownloadTestCase;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The recommended-apps popup lists the server's recommendations, and a row's download button downloads that app. */
public class RecommendationPopupTest extends DownloadTestCase {

    private static final String RECOMMEND = "/appStoreApp/nstore/getPopupRecommendAppList.json";

    @Test
    public void listsTheRecommendedAppsAndDownloadsTheOnePicked() throws Exception {
        signIn("recommend19");
        int asked = server.requestsTo(RECOMMEND).size();
        AppRecommendationPopupActivity popup = Robolectric.buildActivity(AppRecommendationPopupActivity.class).setup().get();
        awaitRequests(RECOMMEND, asked + 1);
        // The dialog appears after the server reply, so the test polls until the latest dialog
        // exists and is showing.
        await("the popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog shown = ShadowDialog.getLatestDialog();
        ListView list = (ListView) shown.findViewById(R.id.recommendationPopupList);
        assertEquals(5, list.getAdapter().getCount());
        // best rated first
        assertEquals("뮤직 플레이어", name(list, 0));
        assertEquals("간단 메모", name(list, 1));

        // Row 1 is the memo app. Its download completes under id "100001", which the awaited
        // broadcast expects.
        list.getAdapter().getView(1, null, list).findViewById(R.id.recommendationPopupDownload).performClick();
        awaitLocalBroadcast(DownloadService.ACTION_DOWNLOAD_COMPLETED, "100001");
        Intent next = Shadows.shadowOf(popup).getNextStartedActivity();
        assertEquals(MyAppsUpdateActivity.class.getName(), next.getComponent().getClassName());
        // Tab index 1 is the tab the updates screen is expected to open on.
        assertEquals(1, next.getIntExtra("tab", -1));
        assertTrue(popup.isFinishing());
    }

    private static String name(ListView list, int position) {
        // A `null` convert view makes the adapter inflate a fresh row for the position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.recommendationPopupAppName)).getText().toString();
    }
}
