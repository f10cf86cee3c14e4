/*
 * Holds one home state as a GNB, an LNB and an optional SNB over a shared root view. onClick
 * replays their onClick calls in that order, so the tab row, sub-row and sub-sub buttons update
 * from the top down. getUrl returns the url of the most specific level that is set.
 */
package com.nhn.android.nstore.main.homeUi;

import android.view.View;

//gnb, lnb, snb는 url을 기억하고 있으므로 그걸 참고하여 하위 Layout 에 대한 정의를 하자
public class HomeTab {	
	View appstoreHomeTopLayout;
	GNB gnb;
	LNB lnb;
	SNB snb;
	
	public HomeTab(View appstoreHomeTopLayout, GNB gnb, LNB lnb) {
		this.appstoreHomeTopLayout = appstoreHomeTopLayout;
		this.gnb = gnb;
		this.lnb = lnb;
		this.snb = null;
	}
	
	public HomeTab(View appstoreHomeTopLayout, GNB gnb, LNB lnb, SNB snb) {
		this.appstoreHomeTopLayout = appstoreHomeTopLayout;
		this.gnb = gnb;
		this.lnb = lnb;
		this.snb = snb;
	}
	
	public void onClick(int curruntIndex) {
		if(gnb != null) 
			gnb.onClick(appstoreHomeTopLayout);
		if(lnb != null) 
			lnb.onClick(appstoreHomeTopLayout);
		// Looks the constant up again from its own url through SNB.find, which prefers the longest
		// contained path.
		if(this.snb != null) {
			String url = this.snb.getUrl();
			SNB snb = SNB.find(url);
			if(snb != null)
				snb.onClick(appstoreHomeTopLayout);
		}
	}
	
	public void onClick() {
		if(gnb != null) 
			gnb.onClick(appstoreHomeTopLayout);
		if(lnb != null) 
			lnb.onClick(appstoreHomeTopLayout);
		if(snb == null) 
			return;
		if(snb != null)
			snb.onClick(appstoreHomeTopLayout);
	}
	
	public String getUrl() {
		if(snb != null)
			return snb.getUrl();
		if(lnb != null)
			return lnb.getUrl();
		if(gnb != null)
			return gnb.getUrl();
		// With no level set, falls back to the game tab's url, which equals LNB.GAME_RECOMMEND's
		// url.
		return GNB.GAME.getUrl();
	}
	
	public void setSNB(SNB snb) {
		this.snb = snb;
	}

	/**
	 * Writes onto the shared enum constants, so every later user of them sees the new ids; gnb,
	 * lnb and snb must all be non-null.
	 */
	public void setViewId(int gnbViewId, int lnbViewId, int snbViewId) {
		gnb.viewId = gnbViewId;
		lnb.viewId = lnbViewId;
		snb.viewId = snbViewId;
	}
	
	public GNB getGnb() {
		return gnb;
	}
	
	public LNB getLnb() {
		return lnb;
	}
	
	public SNB getSnb() {
		return snb;
	}
	
	/**
	 * Requires lnb to be non-null.
	 */
	public int getFlickingIndex() {
		return lnb.getFlickingIndex();
	}
}
