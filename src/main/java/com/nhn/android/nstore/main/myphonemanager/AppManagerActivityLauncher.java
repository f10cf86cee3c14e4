/*
 * Starts AppManagerActivity2 on the app-list index. Both overloads pass an app count and that
 * index. The second also passes the sort order as its toString() text, which the activity reads
 * back as the "order" extra, and it takes the count from PhoneDataController instead of from the
 * caller.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;

public class AppManagerActivityLauncher {

	/**
	 * 
	 * @param activity
	 * @param installCount
	 *            number of installed apps
	 */
	public static void launchMyAppManageActivity(Activity activity, int installCount) {
		Intent appintent = new Intent(activity, AppManagerActivity2.class);
		appintent.putExtra("app_count", installCount);
		appintent.putExtra("current_index", IAppManagerConstants.APP_LIST_INDEX);
		activity.startActivity(appintent);
	}

	public static void launchMyAppManageActivity(Activity activity, AppListAdapter.AppSortOrder order) {
		Intent appintent = new Intent(activity, AppManagerActivity2.class);
		appintent.putExtra("order", order.toString());
		appintent.putExtra("app_count", PhoneDataController.getInstance(activity).appInstallCount());
		appintent.putExtra("current_index", IAppManagerConstants.APP_LIST_INDEX);
		activity.startActivity(appintent);
	}

}
