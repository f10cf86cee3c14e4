/*
 * Holds one installed application's ApplicationInfo together with its size and permission strings,
 * as the value type of PhoneDataController's cache. The size defaults to 0, and the cache treats
 * that as a size not yet known.
 */
package com.nhn.android.nstore.main.myphonemanager.controller;

import android.content.pm.ApplicationInfo;

public class AppPhoneData {
	private ApplicationInfo applicationInfo = null;
	private long appSize = 0;
	private String[] appPermissionInfo = null;

	/**
	 * Leaves the permission array null; the cache uses this form when it refreshes an entry while
	 * keeping only its size.
	 */
	public AppPhoneData(ApplicationInfo applicationInfo, long appSize) {
		this.applicationInfo = applicationInfo;
		this.appSize = appSize;
	}

	public AppPhoneData(ApplicationInfo applicationInfo,
			String[] appPermissionInfo, long appSize) {
		this.applicationInfo = applicationInfo;
		this.appSize = appSize;
		this.appPermissionInfo = appPermissionInfo;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String[] getAppPermissionInfoList() {
		return appPermissionInfo;
	}

	/**
	 * Replaces the whole permission array, the same one getAppPermissionInfoList returns.
	 */
	public void setAppPermissionType(String[] appPermissionInfoList) {
		this.appPermissionInfo = appPermissionInfoList;
	}

}
