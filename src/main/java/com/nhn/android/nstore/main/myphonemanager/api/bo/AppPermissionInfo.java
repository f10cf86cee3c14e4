/*
 * Plain holder that pairs an app's package name and display name with its list of permission
 * strings, stored as passed.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

import java.util.List;

public class AppPermissionInfo {
	public String packageName;
	public String appName;
	public List<String> permissionList;

	public AppPermissionInfo(String packageName, String appName, List<String>permissionList) {
		this.packageName = packageName;
		this.appName = appName;
		this.permissionList = permissionList;
	}
}
