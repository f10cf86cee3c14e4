/*
 * Defines the two top-level tabs (game and app). Each tab carries a button id, a start url copied
 * from its default LNB entry, the LNB row it reveals and an nclicks id. onClick first marks this
 * tab's button selected and clears the other, then shows only this tab's LNB row. find maps a
 * clicked view id back to a tab.
 */
package com.nhn.android.nstore.main.homeUi;

import android.view.View;

import com.nhn.android.appstore.R;

public enum GNB {
	GAME(R.id.gamecenterButton, LNB.GAME_RECOMMEND.getUrl(), LNBLayout.GAMELAYOUT, "gnb.game"), 
	APP(R.id.appcenterButton, LNB.APP_RECOMMEND.getUrl(), LNBLayout.APPLAYOUT, "gnb.app"); 
	int viewId;
	String url;
	LNBLayout enableLNBLayout;
	String nclicksId;
	/**
	 * Holds each constant's viewId in declaration order; the static block fills it once every
	 * constant exists.
	 */
	public static int[] ids = new int[GNB.values().length];

    static {
    	for(int i=0; i<GNB.values().length; i++) {
    		ids[i] = GNB.values()[i].viewId;
    	}
	}
    
	GNB(int viewId, String url, LNBLayout enableLNBLayout, String nclicksId){
		this.viewId = viewId;
		this.url = url;
		this.enableLNBLayout = enableLNBLayout;
		this.nclicksId = nclicksId;
	}
	
	public int getViewId() {
		return viewId;
	}
	
	public String getUrl() {
		return url;
	}
	
	public LNBLayout getEnableLNBLayout() {
		return enableLNBLayout;
	}
	
	public String getNclicksId() {
		return nclicksId;
	}
	
	/**
	 * Linear search over the two constants; an id no tab owns gives null.
	 */
	static public GNB find(int viewId) {
		for(GNB gnb : GNB.values()) {
			if(viewId == gnb.getViewId())
				return gnb;
		}
		return null;
	}
	
	public void onClick(View appstoreHomeTopLayout) {
		setBottonSelected(appstoreHomeTopLayout);
		setLNBLayoutVisible(appstoreHomeTopLayout);
	}
	
	/**
	 * Every GNB button must exist under the given view, since findViewById results are used
	 * without a null check.
	 */
	private void setBottonSelected(View appstoreHomeTopLayout) {
		appstoreHomeTopLayout.findViewById(getViewId()).setSelected(true);
		for(GNB gnbButton : GNB.values()) {
			if(gnbButton != this)
				appstoreHomeTopLayout.findViewById(gnbButton.getViewId()).setSelected(false);
		}
	}
	
	private void setLNBLayoutVisible(View appstoreHomeTopLayout) {
		for(LNBLayout lnbLayout : LNBLayout.values()) {
			if(this.getEnableLNBLayout() == lnbLayout)
				appstoreHomeTopLayout.findViewById(this.getEnableLNBLayout().getViewId()).setVisibility(View.VISIBLE);
			else 
				appstoreHomeTopLayout.findViewById(lnbLayout.getViewId()).setVisibility(View.GONE);
		}
	}
}
