/*
 * Checks that tapping each row's add button on the shortcut screen broadcasts one launcher install
 * request, in row order. The test builds the screen, clicks every row, then keeps only the
 * install-shortcut broadcasts from the application's sent list. It checks the name and icon
 * extras, and the target intent, of each one. Row 0 targets the intro activity as a launcher
 * entry. Rows 1 and 2 carry deep-link URIs, and the package manager is expected to resolve the
 * backup one to the scheme activity.
 */
package com.nhn.android.nstore.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.common.ShortcutCreator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The settings' shortcut screen asks the launcher for the store, backup and app-manager shortcuts. */
public class ShortcutAddTest extends StoreTestCase {

    @Test
    public void eachRowAddsItsShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume, so the list and its adapter
        // exist before the rows are read.
        AddShortcutActivity screen = Robolectric.buildActivity(AddShortcutActivity.class).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.list_add_shortcut);
        assertEquals(3, rows.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // getView with a null convertView inflates a new row each time, so each click hits
            // that row's own add button rather than a recycled view.
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.add_shortcut_add).performClick();
        }

        // the start's own broadcasts (the update badge) may come between the clicks
        List<Intent> added = new ArrayList<Intent>();
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (ShortcutCreator.ACTION_INSTALL_SHORTCUT.equals(sent.getAction())) {
                added.add(sent);
            }
        }
        assertEquals(3, added.size());
        for (Intent install : added) {
            assertTrue(install.hasExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        }
        // The filtered list keeps broadcast order, so index 0 to 2 match the click order of rows 0
        // to 2.
        assertEquals("네이버 앱스토어", added.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent store = added.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(NStoreIntroActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.hasCategory(Intent.CATEGORY_LAUNCHER));

        assertEquals("앱 백업", added.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent backup = added.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Unlike the store entry, the backup and manager shortcuts are checked by their data URI,
        // not by a component class.
        assertEquals("appstore://backup?action=start&version=13", backup.getDataString());
        assertEquals("앱 관리자", added.get(2).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent manager = added.get(2).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("appstore://smartcare?action=totalapp&version=14", manager.getDataString());
        // the system hands the backup and app-manager shortcuts to the store's deep-link screen
        assertEquals(NStoreSchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(backup, 0).activityInfo.name);
    }
}
