/*
 * Plain app data holder; an instance counts as empty while appName is null or zero-length, as both
 * emptyObject() and App(int) produce.
 */
package com.nhn.android.appstore.api.model;

import android.text.TextUtils;

public class App {

	public int appId;
	public String appName;
	public int appVersionCode;
	public String newVersionFeatureContent;

	public static App emptyObject() {
		return new App();
	}
	
	public boolean isEmptyObject(){
		return TextUtils.isEmpty(appName);
	}

	public App() {
	}
	
	public App(int appId) {
		this.appId = appId;
	}
}
