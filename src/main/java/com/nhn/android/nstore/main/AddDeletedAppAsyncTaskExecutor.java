/*
 * Validates a delegate and, when its app is no longer installed, starts a background task that
 * records the app as deleted.
 */
package com.nhn.android.nstore.main;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.main.view.DeleteAppAsyncTaskDelegate;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;

public class AddDeletedAppAsyncTaskExecutor {

	private static final String TAG = "appstore/AddDeletedAppAsyncTaskExecutor";

	/**
	 * A missing delegate, activity or app info is logged and ends the call without changing the
	 * delegate.
	 */
	public static void addDeleteTable(DeleteAppAsyncTaskDelegate delegate) {
		if (delegate == null) {
			NLogger.e(TAG, "delegate is null");
			return;
		}

		if (delegate.getCurrentActivity() == null) {
			NLogger.e(TAG, "delegate's activity is null");
			return;
		}

		if (delegate.getMyAppInfo() == null) {
			NLogger.e(TAG, "delegate's deletedAppInfo is null");
			return;
		}

		android.content.pm.PackageInfo packageInfo = SmartPhoneCareUtil.getPackageInfo(delegate.getCurrentActivity(),
				delegate.getMyAppInfo().packageName);
		// A null package info means the package is not installed; an installed app is not
		// recorded.
		if (packageInfo == null) {
			AddDeletedAppAsyncTask mAddDeletedAppTask = new AddDeletedAppAsyncTask(delegate.getCurrentActivity());
			mAddDeletedAppTask.execute(delegate.getMyAppInfo());
		}
		// The info is cleared whether or not a task started, so a repeated call with the same
		// delegate stops at the null check.
		delegate.setMyAppInfo(null);
	}
}
