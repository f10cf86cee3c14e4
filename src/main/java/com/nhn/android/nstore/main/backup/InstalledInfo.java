/*
 * Holds one installed app for the grid adapter: its ApplicationInfo, display name, icon and
 * install time, with the icon filled in later when it was null at creation.
 */
package com.nhn.android.nstore.main.backup;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * InstalledGridAdapter 에서 사용하는 데이터 객체
 *
 */
public class InstalledInfo {
	ApplicationInfo applicationInfo; //앱 패키지명 저장용
	String appName; //앱이름
	Drawable appIcon; //아이콘
	long installTime; //설치 일시
	
	public InstalledInfo(ApplicationInfo applicationInfo, long installTime,
			String appName, Drawable appIcon) {
		super();
		this.applicationInfo = applicationInfo;
		this.installTime = installTime;
		this.appName = appName;
		this.appIcon = appIcon;
	}

	/**
	 * Throws if applicationInfo is null, since the name is read straight from it.
	 */
	String getPackageName() {
		return applicationInfo.packageName;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
