/*
 * Splash entry point that, unless WebViewUrlUtils.blockUnsupportedOS blocks this OS, posts a task
 * to open NStoreActivity and finish, and records a "Splash" site stat.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.stats.AppStoreAce;

public class NStoreIntroActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Handler handler = new Handler();
        if (!WebViewUrlUtils.blockUnsupportedOS(this)) {
            // Posting runs the start after onCreate returns; the isFinishing check skips it if the
            // activity is already closing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (NStoreIntroActivity.this != null && !NStoreIntroActivity.this.isFinishing()) {
                        final Intent intent = new Intent(NStoreIntroActivity.this, NStoreActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            AppStoreAce.sendSite("Splash");

        }

    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);

    }
}
