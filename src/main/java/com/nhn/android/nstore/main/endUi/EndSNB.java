/*
 * Lists the end-page SNB tab and category buttons, each with a view id and, for the category
 * buttons only, a relative list URL and an nclicks id. Static groups hold the tabs that exclude
 * each other, and setSelected selects the clicked button while clearing the rest of its group.
 * Lookups map a view id or a name back to a constant, and isCategoryGroup marks the game and app
 * category buttons.
 */
package com.nhn.android.nstore.main.endUi;

import android.text.TextUtils;
import android.view.View;

import com.nhn.android.appstore.R;

/**
 * SNB Order and contexts 
 *
 */
public enum EndSNB {

	GAME_CATEGORY_POPULAR (R.id.game_categoryPopularButton, "/appstore/gamecenter/inapp/categoryList.nhn?orderType=POPULAR", "gct.pop"),

	GAME_CATEGORY_NEW (R.id.game_categoryRecentButton, "/appstore/gamecenter/inapp/categoryList.nhn?orderType=RECENT", "gct.new"),


	APP_CATEGORY_POPULAR (R.id.app_categoryPopularButton, "/appstore/appcenter/inapp/categoryList.nhn?orderType=POPULAR", "act.pop"),

	APP_CATEGORY_NEW (R.id.app_categoryRecentButton, "/appstore/appcenter/inapp/categoryList.nhn?orderType=RECENT", "act.new"),


	/**
	 * This constant and all the others declared after it carry no URL or nclicks id, so getUrl and
	 * getNclicksId return null for them.
	 */
	NAVER_CENTER_UPDATE (R.id.navercenter_tab_update, null, null),

	NAVER_CENTER_NEWDOWNLOAD (R.id.navercenter_tab_newdownload, null, null),
	
	NAVER_CENTER_INSTALLED (R.id.navercenter_tab_installed, null, null),


	APP_MANAGER_CATEGORY (R.id.appmanager_more_tab_category, null, null),

	APP_MANAGER_PERMISSION (R.id.appmanager_more_tab_permission, null, null),


	DOWNLOAD_ALL (R.id.download_tab_all, null, null),

	DOWNLOAD_DELETED (R.id.download_tab_deleted, null, null),


	UPDATE (R.id.update_tab, null, null),

	DOWNLOAD_MANAGER (R.id.install_tab, null, null);



	private int viewId;
	private String url;
	private String nclicksId;

	EndSNB(int viewId, String url, String nclicksId) {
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

	static EndSNB[] gameCategory = {
		GAME_CATEGORY_POPULAR,
		GAME_CATEGORY_NEW};

	static EndSNB[] appCategory = {
		APP_CATEGORY_POPULAR,
		APP_CATEGORY_NEW};

	static EndSNB[] naverCenter = {
		NAVER_CENTER_UPDATE, 
		NAVER_CENTER_NEWDOWNLOAD, 
		NAVER_CENTER_INSTALLED};

	static EndSNB[] appManager = {
		APP_MANAGER_CATEGORY,
		APP_MANAGER_PERMISSION};

	static EndSNB[] download = {
		DOWNLOAD_ALL, 
		DOWNLOAD_DELETED};

	static EndSNB[] updateAndDownloadManager = {
		UPDATE, DOWNLOAD_MANAGER};

	/**
	 * Each constant appears in exactly one of these groups; contains returns the first group, in
	 * this order, that lists a given id.
	 */
	static EndSNB[][] allSNB = {
		gameCategory, 
		appCategory, 
		naverCenter, 
		download,
		updateAndDownloadManager,
		appManager};

	private static EndSNB[] checkGroup(int clickedViewId, EndSNB[] group) {
		for (EndSNB endSNB : group) {
			if (endSNB.getViewId() == clickedViewId) {
				return group; 
			} 
		}
		return null;
	}

	private static EndSNB[] contains(int clickedViewId) {
		for (EndSNB[] group : allSNB) {
			EndSNB[] found = checkGroup(clickedViewId, group);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Example: clicking NAVER_CENTER_INSTALLED selects that view and clears NAVER_CENTER_UPDATE
	 * and NAVER_CENTER_NEWDOWNLOAD, leaving other groups untouched. An id found in no group
	 * changes nothing, and every id of the found group must exist inside snbLayout.
	 */
	public static void setSelected(View snbLayout, int clickedViewId) {
		EndSNB[] clickedViewGroup = contains(clickedViewId);

		if (clickedViewGroup != null) {
			snbLayout.findViewById(clickedViewId).setSelected(true);

			for (EndSNB endSNB : clickedViewGroup) {
				if (clickedViewId == endSNB.getViewId()) {
					continue;
				}
				snbLayout.findViewById(endSNB.getViewId()).setSelected(false);
			}
		}
	}

	public static void setSelected(View snbLayout, EndSNB clickedSNB) {
		setSelected(snbLayout, clickedSNB.getViewId());
	}


	/**
	 * Returns the first constant in declaration order with that id, or null.
	 */
	public static EndSNB find(int clickedViewId) {
		for (EndSNB endSNB : EndSNB.values()) {
			if (clickedViewId == endSNB.getViewId()) {
				return endSNB;
			}
		}
		return null;
	}

	/**
	 * toString is not overridden, so this matches the constant name; a null or unknown name
	 * returns defaultValue.
	 */
	public static EndSNB find(String snbName, EndSNB defaultValue) {
		for (EndSNB endSNB  : EndSNB.values()) {
			if (TextUtils.equals(snbName, endSNB.toString())) {
				return endSNB;
			}
		}
		return defaultValue;
	}

	/**
	 * True only for GAME_CATEGORY_POPULAR, GAME_CATEGORY_NEW, APP_CATEGORY_POPULAR and
	 * APP_CATEGORY_NEW; every tab constant gives false.
	 */
	public boolean isCategoryGroup() {
		return contain(gameCategory) || contain(appCategory);
	}

	private boolean contain(EndSNB[] group) {
		for (EndSNB endSNB : group) {
			if (endSNB == this) {
				return true;
			}
		}
		return false;
	}

	public static EndSNB findByDefault(int snbViewId, EndSNB defaultValue) {
		EndSNB endSNB = EndSNB.find(snbViewId);
		if (endSNB != null) {
			return endSNB;
		}
		else {
			return defaultValue;
		} 
	}


}
