/*
 * Maps the game and app LNB rows to their container view ids; GNB.onClick shows one and hides the
 * other.
 */
package com.nhn.android.nstore.main.homeUi;

import com.nhn.android.appstore.R;

public enum LNBLayout {
	GAMELAYOUT(R.id.gamecenterLNBLayout),
	APPLAYOUT(R.id.appcenterLNBLayout);
	
	int viewId;
	LNBLayout(int viewId){
		this.viewId = viewId;
	}
	
	public int getViewId() {
		return viewId;
	}

}
