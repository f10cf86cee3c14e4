/*
 * Shows the auto-completion list layout as its own activity screen, doing nothing beyond setting
 * that content view.
 */
package com.nhn.android.nstore.search;

import android.os.Bundle;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;

public class SearchAutoCompletionPopupActivity extends NStoreBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstore_auto_completion_list);
	}
}
