/*
 * Maps the sub-rows of the game popular, app popular and app must tabs to their container view
 * ids; LNB.onClick shows at most one of them.
 */
package com.nhn.android.nstore.main.homeUi;

import com.nhn.android.appstore.R;

public enum SNBLayout {
	GAME_POPULAR_LAYOUT(R.id.game_popular_snb_layout),
	APP_POPULAR_LAYOUT(R.id.app_popular_snb_layout),
	APP_MUST_LAYOUT(R.id.app_must_snb_layout);
	int viewId;
	SNBLayout(int viewId){
		this.viewId = viewId;
	}
	
	public int getViewId() {
		return viewId;
	} 
}
