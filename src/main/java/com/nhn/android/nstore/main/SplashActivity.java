/*
 * Activity that only runs the base onCreate; it sets no layout and starts nothing.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
