/*
 * Checks that two process ids written with saveFileValue come back as strings from
 * getPropertiesByKey, looked up by position. It runs under Robolectric with lazy application
 * loading, so no application is started.
 */
package com.nhn.android.appwatcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** The watcher's process ids are kept in the app's files and read back (no application start). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppWatcherUtilTest {

    @Test
    public void theSavedProcessIdsAreReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The watcher file is created empty before the save. createNewFile returns false when a
        // file of that name already exists, and the assertion would then fail.
        assertTrue(new File(context.getFilesDir(), "watcher.txt").createNewFile());

        AppWatcherUtil.saveFileValue(context, 1200, 1350);

        // Index 0 reads back the first id given to saveFileValue and index 1 the second: 1200 and
        // 1350.
        assertEquals("1200", AppWatcherUtil.getPropertiesByKey(context, 0));
        assertEquals("1350", AppWatcherUtil.getPropertiesByKey(context, 1));
    }
}
