/*
 * Defines the theme-category buttons of the end-page LNB bar, each tying a view id to a relative
 * page URL and an nclicks id. setSelected uses the static groups to make buttons radio-like: the
 * clicked button is selected and the others in its group are cleared. The find methods map a view
 * id or a constant name back to a constant.
 */
package com.nhn.android.nstore.main.endUi;

import android.text.TextUtils;
import android.view.View;

import com.nhn.android.appstore.R;

public enum EndLNB {

	THEME_DODOL_LAUNCHER (R.id.theme_categoryDodolLauncherButton, "/appstore/appcenter/inapp/specialTheme.nhn?specialThemeCode=DODOLLAUNCHER", "atm*l.dlaunch"),
	
	THEME_KAKAO_THEME (R.id.theme_categoryKakaoThemeButton, "/appstore/appcenter/inapp/specialTheme.nhn?specialThemeCode=KAKAOTHEME", "atm*l.catalk"),
	
	THEME_DODOL_LOCKER (R.id.theme_categoryDodolLockerButton, "/appstore/appcenter/inapp/specialTheme.nhn?specialThemeCode=DODOLLOCKER", "atm*l.dlocker");


	private int viewId;
	private String url;
	private String nclicksId;

	EndLNB(int viewId, String url, String nclicksId) {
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

	/**
	 * Static fields are initialised after every enum constant, so these references are already
	 * set; EndLNBGroup and getThemeCategory hand out this same array.
	 */
	static EndLNB[] themeCategory = { 
		THEME_DODOL_LAUNCHER,
		THEME_KAKAO_THEME,
		THEME_DODOL_LOCKER};

	/**
	 * Each inner array is one set of mutually exclusive buttons, searched in this order by
	 * contains.
	 */
	static EndLNB[][] allLNB = {themeCategory};

	private static EndLNB[] checkGroup(int clickedViewId, EndLNB[] group) {
		for (EndLNB endLNB : group) {
			if (endLNB.getViewId() == clickedViewId) {
				return group; 
			} 
		}
		return null;
	}

	private static EndLNB[] contains(int clickedViewId) {
		for (EndLNB[] group : allLNB) {
			EndLNB[] found = checkGroup(clickedViewId, group);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Example: clicking THEME_KAKAO_THEME's view selects it and clears the other two theme
	 * buttons. An id found in no group changes nothing. Every id in the found group must exist
	 * inside lnbLayout.
	 */
	public static void setSelected(View lnbLayout, int clickedViewId) {
		EndLNB[] clickedViewGroup = contains(clickedViewId);

		if (clickedViewGroup != null) {
			lnbLayout.findViewById(clickedViewId).setSelected(true);

			for (EndLNB endLNB : clickedViewGroup) {
				if (clickedViewId == endLNB.getViewId()) {
					continue;
				}
				lnbLayout.findViewById(endLNB.getViewId()).setSelected(false);
			}
		}
	}

	public static void setSelected(View lnbLayout, EndLNB clickedLNB) {
		setSelected(lnbLayout, clickedLNB.getViewId());
	}


	/**
	 * Returns the first constant in declaration order with that id, or null.
	 */
	public static EndLNB find(int clickedViewId) {
		for (EndLNB endLNB : EndLNB.values()) {
			if (clickedViewId == endLNB.getViewId()) {
				return endLNB;
			}
		}
		return null;
	}

	
	/**
	 * Compares against the constant name; a null or unknown name returns defaultValue.
	 */
	public static EndLNB find(String lnbName, EndLNB defaultValue) {
		for (EndLNB endLNB  : EndLNB.values()) {
			if (TextUtils.equals(lnbName, endLNB.toString())) {
				return endLNB;
			}
		}
		return defaultValue;
	}
	
	public static EndLNB findByDefault(int lnbViewId, EndLNB defaultValue) {
		EndLNB endLNB = EndLNB.find(lnbViewId);
		if (endLNB != null) {
			return endLNB;
		}
		else {
			return defaultValue;
		}
	}

	public static EndLNB[] getThemeCategory() {
		return themeCategory;
	}



}
