/*
 * Pairs EndLNB's theme button group with the layout holding those buttons, for EndLNBFragment to
 * inflate.
 */
package com.nhn.android.nstore.main.endUi;

import com.nhn.android.appstore.R;

/**
 * LNB type 
 *
 */
public enum EndLNBGroup {

	THEME_CATEGORY (EndLNB.themeCategory, R.layout.appstore_endpage_theme_category_titlebar);

	EndLNB[] group;
	int layoutId;

	
	EndLNBGroup(EndLNB[] group, int layoutId) {
		this.group = group;
		this.layoutId = layoutId;
	}

	public EndLNB[] getGroup() {
		return group;
	}

	public int getLayoutId() {
		return layoutId;
	}

	/**
	 * The group must be non-empty; element 0 is the button selected first.
	 */
	public EndLNB getFirstLNB() {
		return getGroup()[0];
	}

}
