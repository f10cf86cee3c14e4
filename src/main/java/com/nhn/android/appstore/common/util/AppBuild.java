package com.nhn.android.appstore.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;

/**
 * 설치된 앱스토어 앱의 버전 정보. 처음 getInstance() 할 때 PackageManager 에서 한 번 읽는다.
 */
public class AppBuild {

	private static final String TAG = "appstore/AppBuild";

	private static AppBuild instance = null;

	private final String versionName;

	private final int versionCode;

	private AppBuild(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			NLogger.e(TAG, "앱 버전 정보를 가져오지 못했습니다.", e);
		}
		// Without package info the name is empty and the code 0.
		versionName = (packageInfo == null || packageInfo.versionName == null) ? "" : packageInfo.versionName;
		versionCode = (packageInfo == null) ? 0 : packageInfo.versionCode;
	}

	/**
	 * Needs AppContextHolder to hold the application context.
	 */
	public static synchronized AppBuild getInstance() {
		if (instance == null) {
			instance = new AppBuild(AppContextHolder.get());
		}
		return instance;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
}
