/*
 * Pairs each EndSNB category group, game or app, with the layout holding its buttons, for
 * EndSNBFragment to inflate.
 */
package com.nhn.android.nstore.main.endUi;

import com.nhn.android.appstore.R;

/**
 * SNB type 
 *
 */
public enum EndSNBGroup {

	GAME_CATEGORY (EndSNB.gameCategory, R.layout.appstore_endpage_game_category_titlebar),

	APP_CATEGORY (EndSNB.appCategory, R.layout.appstore_endpage_app_category_titlebar);
	
	

	EndSNB[] group;
	int layoutId;

	
	EndSNBGroup(EndSNB[] group, int layoutId) {
		this.group = group;
		this.layoutId = layoutId;
	}

	public EndSNB[] getGroup() {
		return group;
	}

	public int getLayoutId() {
		return layoutId;
	}

	/**
	 * The group must be non-empty; element 0, the popular-order button in both groups, is selected
	 * first.
	 */
	public EndSNB getFirstSNB() {
		return getGroup()[0];
	}

}
