/*
 * Defines the second-level buttons under each top tab. Each carries a button id, a page path, an
 * nclicks id, an optional SNB layout, a flicking index and a log tag. onClick selects this button
 * and clears the other LNB buttons. It then shows the SNB container with only this entry's SNB
 * layout, or hides the container when the entry has none. The popular entries take their path from
 * their first SNB entry, so SNB's constants are built before these.
 */
package com.nhn.android.nstore.main.homeUi;

import android.text.TextUtils;
import android.view.View;

import com.nhn.android.appstore.R;

public enum LNB {
	/**
	 * Constants built with the five-argument constructor leave enableSNBLayout null, which makes
	 * onClick hide the SNB row.
	 */
	GAME_RECOMMEND(R.id.game_recommendButton, "/appstore/gamecenter/inapp/recommend.nhn", "glb.pick", 0,"GameRecommend"), //nclicks id :  발생시에는 glb.pick
	GAME_POPULAR(R.id.game_popularButton, SNB.GAME_POPULAR_POPULAR.getUrl(), "glb.top", SNBLayout.GAME_POPULAR_LAYOUT, 1,"GamePopular"), //nclicks id :  발생시에는 glb.top
	GAME_EVENT(R.id.game_eventButton, "/appstore/gamecenter/inapp/event/eventList.nhn", "glb.event", 2,"GameEvent"), //nclicks id :  발생시에는 glb.event
	GAME_CATEGORY(R.id.game_categoryButton, "/appstore/gamecenter/inapp/category.nhn", "glb.category", 3,"GameCategory"), //nclicks id :  발생시에는 glb.category
	APP_RECOMMEND(R.id.app_recommendButton, "/appstore/appcenter/inapp/recommend.nhn", "alb.pick", 4,"AppRecommend"),//nclicks id :  발생시에는 alb.pick
	APP_POPULAR(R.id.app_popularButton, SNB.APP_POPULAR_POPULAR.getUrl(), "alb.top",  SNBLayout.APP_POPULAR_LAYOUT, 5,"AppPopular"),
	APP_MUST(R.id.app_mustButton, "/appstore/appcenter/inapp/essential/situation.nhn", "alb.ess", SNBLayout.APP_MUST_LAYOUT, 6,"AppMust"),
	APP_CATEGORY(R.id.app_categoryButton, "/appstore/appcenter/inapp/category.nhn", "alb.category", 7,"AppCategory");
	
	int viewId;
	String url;
	String nclicksId;
	SNBLayout enableSNBLayout;
	/**
	 * Runs 0 to 7 in declaration order, matching each constant's ordinal.
	 */
	int flickingIndex;
	String logTag;
	public static int[] ids = new int[LNB.values().length];

    static {
    	for(int i=0; i<LNB.values().length; i++) {
    		ids[i] = LNB.values()[i].viewId;
    	}
	}
    
	LNB(int viewId, String url, String nclicksId, int flickingIndex, String logTag){
		this.viewId = viewId;
		this.url = url;
		this.nclicksId = nclicksId;
		this.flickingIndex = flickingIndex;
		this.logTag = logTag;
	}
	
	LNB(int viewId, String url, String nclicksId, SNBLayout enableSNBLayout, int flickingIndex, String logTag){
		this.viewId = viewId;
		this.url = url;
		this.nclicksId = nclicksId;
		this.enableSNBLayout = enableSNBLayout;
		this.flickingIndex = flickingIndex;
		this.logTag = logTag;
	}
	
	public int getViewId() {
		return viewId;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getNclicksId() {
		return nclicksId;
	}
	
	public SNBLayout getEnableSNBLayout() {
		return enableSNBLayout;
	}
	
	public int getFlickingIndex() {
		return flickingIndex;
	}
	
	public String getLogTag() {
		return logTag;
	}
	
	/**
	 * Changes the tag on the shared constant, so every later reader sees it.
	 */
	public void setLogTag(String logTag) {
		this.logTag = logTag;
	}
	
	static public LNB find(int viewId) {
		for(LNB lnb : LNB.values()) {
			if(viewId == lnb.getViewId())
				return lnb;
		}
		return null;
	}
	
	/**
	 * Returns the first constant, in declaration order, whose path occurs in the trimmed url at an
	 * index above zero. For example, any prefix followed by /appstore/appcenter/inapp/category.nhn
	 * gives APP_CATEGORY. A null, empty or unmatched url gives null.
	 */
	static public LNB find(String url) {
		if (!TextUtils.isEmpty(url) == true) {
			url = url.trim();
		} else {
			return null;
		}
			
		
		for (LNB  lnb : LNB.values() ) {
			if (url.indexOf(lnb.getUrl()) > 0) {
				return lnb;
			} 
		}
		return null;
	}
	
	public void onClick(View appstoreHomeTopLayout) {
		setSelected(appstoreHomeTopLayout);
		setSNBLayoutVisible(appstoreHomeTopLayout);
	}
	
	private void setSelected(View appstoreHomeTopLayout) {
		appstoreHomeTopLayout.findViewById(getViewId()).setSelected(true);
		for(LNB lnbButton : LNB.values()) {
			if(lnbButton != this)
				appstoreHomeTopLayout.findViewById(lnbButton.getViewId()).setSelected(false);
		}
	}
	
	private void setSNBLayoutVisible(View appstoreHomeTopLayout) {
		// R.id.snb is the container; when it is shown, the loop leaves only the matching SNBLayout
		// visible and sets every other one to GONE.
		if(this.getEnableSNBLayout() == null) {
			appstoreHomeTopLayout.findViewById(R.id.snb).setVisibility(View.GONE);
		} else {
			appstoreHomeTopLayout.findViewById(R.id.snb).setVisibility(View.VISIBLE);
			for(SNBLayout snbLayout : SNBLayout.values()) {
				if(this.getEnableSNBLayout() == snbLayout)
					appstoreHomeTopLayout.findViewById(this.getEnableSNBLayout().getViewId()).setVisibility(View.VISIBLE);
				else
					appstoreHomeTopLayout.findViewById(snbLayout.getViewId()).setVisibility(View.GONE);
			}
		}
	}
}
