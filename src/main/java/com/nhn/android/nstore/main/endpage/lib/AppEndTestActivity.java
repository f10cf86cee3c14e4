/*
 * Activity that sets the test layout as its content and builds two EXACTLY-mode measure specs from
 * the WRAP_CONTENT and MATCH_PARENT constants; nothing else happens on creation.
 */
package com.nhn.android.nstore.main.endpage.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;

public class AppEndTestActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test);

		int bottomToTopHeight = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
				View.MeasureSpec.EXACTLY);
		int fullWidth = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT,
				View.MeasureSpec.EXACTLY);
	}

}
