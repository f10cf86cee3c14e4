/*
 * Defines the third-level buttons shown inside the SNB layouts of the popular and must tabs, each
 * with a button id, a page path and an nclicks id. onClick selects this button and clears every
 * other SNB button, across the game and app rows alike. setPagedSelected does the same but is
 * keyed on a raw view id, so selection can follow paging. find maps a view id or a url back to a
 * constant.
 */
package com.nhn.android.nstore.main.homeUi;

import android.text.TextUtils;
import android.view.View;

import com.nhn.android.appstore.R;

public enum SNB {
	GAME_POPULAR_POPULAR(R.id.game_popular_popularButton, "/appstore/gamecenter/inapp/ranking/list.nhn", "gpl.pop"),
	GAME_POPULAR_NEW(R.id.game_popular_newButton, "/appstore/gamecenter/inapp/recent/list.nhn", "gpl.new"),
	/**
	 * This path begins with GAME_POPULAR_POPULAR's path; find(String) settles the overlap by
	 * length.
	 */
	GAME_POPULAR_BESTSALES(R.id.game_popular_bestSalesButton, "/appstore/gamecenter/inapp/ranking/list.nhn?rankingType=NAVER_GAME_SALES", "gpl.sale"),
	GAME_POPULAR_HOTISSUE(R.id.game_popular_hotIssueButton,"/appstore/gamecenter/inapp/hotIssue/list.nhn", "gpl.hissue"),
	APP_POPULAR_POPULAR(R.id.app_popular_popularButton, "/appstore/appcenter/inapp/ranking/list.nhn", "apl.pop"),
	APP_POPULAR_NEW(R.id.app_popular_newButton, "/appstore/appcenter/inapp/recent/list.nhn", "apl.new"),
	APP_POPULAR_BESTSALES(R.id.app_popular_bestSalesButton, "/appstore/appcenter/inapp/ranking/list.nhn?rankingType=NAVER_UTIL_SALES", "apl.sale"),
	APP_POPULAR_HOTISSUE(R.id.app_popular_hotIssueButton, "/appstore/appcenter/inapp/hotIssue/list.nhn", "apl.hissue"),
	APP_MUST_MUST(R.id.app_must_mustButton, "/appstore/appcenter/inapp/essential/list.nhn", "aes.essential"),
	APP_MUST_THEME(R.id.app_must_themeButton, "/appstore/appcenter/inapp/essential/theme.nhn", "aes.theme");
	
	int viewId;
	String url;
	String nclicksId;
	/**
	 * Holds each constant's viewId in declaration order, filled by the static block below.
	 */
	public static int[] ids = new int[SNB.values().length];

    static {
    	for(int i=0; i<SNB.values().length; i++) {
    		ids[i] = SNB.values()[i].viewId;
    	}
	}
    
	SNB(int viewId, String url, String nclicksId){
		this.viewId = viewId;
		this.url = url;
		this.nclicksId = nclicksId;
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
	
	static public SNB find(int viewId) {
		for(SNB snb : SNB.values()) {
			if(viewId == snb.getViewId())
				return snb;
		}
		return null;
	}
	
	/**
	 * Returns the constant with the longest path that occurs anywhere in the trimmed
	 * url. A null or empty url gives null.
	 */
	static public SNB find(String url) {
		SNB found = null;
		if (!TextUtils.isEmpty(url) == true) {
			// For the url
			// /appstore/gamecenter/inapp/ranking/list.nhn?rankingType=NAVER_GAME_SALES,
			// GAME_POPULAR_POPULAR matches first. GAME_POPULAR_BESTSALES then matches with a
			// longer path and replaces it. Equal lengths keep the earlier constant.
			for(SNB snb : SNB.values()) {
				if(url.trim().indexOf(snb.getUrl()) >= 0
						&& (found == null || snb.getUrl().length() > found.getUrl().length()))
					found = snb;
			}	
		}
		return found;
	}
	
	public void onClick(View appstoreHomeTopLayout) {
		setSelected(appstoreHomeTopLayout);
	}
	
	/**
	 * pagedVisibilityViewId is used as given and need not be this constant's id; none of this
	 * constant's fields are read.
	 */
	public void onClick(View appstoreHomeTopLayout, int pagedVisibilityViewId) {
		setPagedSelected(appstoreHomeTopLayout, pagedVisibilityViewId);
	}
	
	private void setSelected(View appstoreHomeTopLayout) {
		appstoreHomeTopLayout.findViewById(this.getViewId()).setSelected(true);
		for(SNB snbButton : SNB.values()) {
			if(snbButton != this)
				appstoreHomeTopLayout.findViewById(snbButton.getViewId()).setSelected(false);
		}
	}  
	
	//flicking 에 따라서 setSelected를 진행하기 위함- id 를 받도록 설정
	public void setPagedSelected(View view, int pagedVisibilityViewId) {
		// The given id and every SNB button id must exist under view, since findViewById results
		// are not null-checked.
		view.findViewById(pagedVisibilityViewId).setSelected(true);
		for(SNB snbButton : SNB.values()) {
			if(snbButton.getViewId() != pagedVisibilityViewId)
				view.findViewById(snbButton.getViewId()).setSelected(false); 
		}
	}
}
