/*
 * Builds a description of an installed package for list display. Both factories return null for a
 * null context. Otherwise they fill the title from PhoneDataController's cache and the icon from
 * PackageManagerUtils, and the second also records the entry's group and child position.
 * installDate and versionName are never set by these factories.
 */
package com.nhn.android.nstore.main.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.nhn.android.nstore.main.myphonemanager.controller.AppPhoneData;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.support.PackageManagerUtils;

import java.util.Date;

public class MyAppInfo {

	public String packageName;
	public String title;
	public Drawable icon;
	public Date installDate;
	public String versionName;

	/**
	 * List position used when refreshing a category entry; the two-argument factory leaves it at
	 * 0.
	 */
	public int groupIndex;
	public int childIndex;

	public static MyAppInfo get(Context context, String packageName) {
		if (context == null)
			return null;

		MyAppInfo data = new MyAppInfo();
		data.packageName = packageName;

		data.title = getAppName(context, packageName);
		data.icon = PackageManagerUtils.getIconDrawable(context, packageName);

		return data;
	}

	public static MyAppInfo get(Context context, String packageName, int groupIndex, int childIndex) {
		if (context == null)
			return null;

		MyAppInfo data = new MyAppInfo();
		data.packageName = packageName;
		data.groupIndex = groupIndex;
		data.childIndex = childIndex;

		data.title = getAppName(context, packageName);
		data.icon = PackageManagerUtils.getIconDrawable(context, packageName);

		return data;
	}

	private static String getAppName(Context context, String packageName) {
		AppPhoneData phoneData = PhoneDataController.getInstance(context).getAppInfoFromCache(packageName);

		// A package missing from the cache yields a null title.
		if (phoneData == null)
			return null;

		return PackageManagerUtils.getAppName(context, phoneData.getApplicationInfo());
	}

}
