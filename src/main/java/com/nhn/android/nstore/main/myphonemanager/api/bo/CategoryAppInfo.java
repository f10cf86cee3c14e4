package com.nhn.android.nstore.main.myphonemanager.api.bo;

/**
 * 카테고리별 앱 목록의 앱 하나 (앱 관리자 카테고리 탭)
 */
public class CategoryAppInfo {
	private String appName;
	private long appSize;
	private String packageName;
	private String versionName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Shown as is; MyPhoneManagerApiBO fills it with the version and install date text.
	 */
	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
