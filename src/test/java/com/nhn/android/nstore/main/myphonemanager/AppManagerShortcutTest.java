package com.nhn.android.nstore.main.myphonemanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.common.ShortcutCreator;
import com.nhn.android.nstore.main.AddShortcutActivity;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.NStoreSchemeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The way in: the app manager shortcut opens appstore://smartcare, which the home opens the manager for. */
public class AppManagerShortcutTest extends StoreTestCase {

    @Test
    public void theShortcutOpensTheInstalledAppList() {
        AddShortcutActivity shortcuts = Robolectric.buildActivity(AddShortcutActivity.class).setup().get();
        ListView rows = (ListView) shortcuts.findViewById(R.id.list_add_shortcut);
        // Row 2 is the app manager entry. `getView` builds the row without laying out the list.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.add_shortcut_add).performClick();
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast is the last in the list, which is the one the click just sent.
        Intent installShortcut = sent.get(sent.size() - 1);
        assertEquals(ShortcutCreator.ACTION_INSTALL_SHORTCUT, installShortcut.getAction());
        Intent shortcut = installShortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("appstore://smartcare?action=totalapp&version=14", shortcut.getDataString());

        // the launcher starts what the shortcut names
        assertEquals(NStoreSchemeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(shortcut, 0).activityInfo.name);
        Activity scheme = Robolectric.buildActivity(NStoreSchemeActivity.class, shortcut).setup().get();
        Intent toHome = Shadows.shadowOf(scheme).getNextStartedActivity();
        NStoreActivity home = Robolectric.buildActivity(NStoreActivity.class, toHome).setup().get();

        Intent manager = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AppManagerActivity2.class.getName(), manager.getComponent().getClassName());
        assertEquals(1, manager.getIntExtra("current_index", -1));
    }
}
