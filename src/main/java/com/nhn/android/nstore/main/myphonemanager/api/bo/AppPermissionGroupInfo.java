/*
 * Groups a permission name and type with the list of apps that hold it, and getChildData exposes
 * that list as the group's children. The constructor replaces the default empty list with whatever
 * list the caller passes.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionGroupInfo {
	public List<AppPermissionInfo> appInfo = new ArrayList<AppPermissionInfo>();
	public String permissionName;
	public String permissionType;
	public int permissionTypeCount;

	public AppPermissionGroupInfo(List<AppPermissionInfo> appInfo,
			String permissionName, String permissionType, int permissionTypeCount) {
		this.appInfo = appInfo;
		this.permissionName = permissionName;
		this.permissionType = permissionType;
		this.permissionTypeCount = permissionTypeCount;
	}

	public List<AppPermissionInfo> getChildData() {
		return appInfo;
	}

}
