package com.nhn.android.baseapi;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.nhn.android.nstore.main.NStoreActivity;

import java.util.List;

/**
 * 액티비티와 관련된 유틸리티 메소드 모음
 * 
 */
public class ActivityUtil {

	/**
	 * Compared against the task's base activity in isInAppstore.
	 */
	private static final String APPSTORE_MAIN_ACTIVITY_CLASS_NAME = NStoreActivity.class.getName();

	/**
	 * 최상위 액티비티의 패키지 이름을 얻는다.
	 * 
	 * @param context
	 *            Activity context
	 * @return Top activity package name
	 */
	public static String getTopActivityPackageName(Context context) {
		ComponentName componentName = getTopActivity(context);
		return componentName == null ? "" : componentName.getPackageName();
	}

	/**
	 * 최상위 액티비티의 클래스 이름을 얻는다.
	 * 
	 * @param context
	 *            Activity context
	 * @return Top activity class name
	 */
	public static String getTopActivityClassName(Context context) {
		ComponentName componentName = getTopActivity(context);
		return componentName == null ? "" : componentName.getClassName();
	}

	/**
	 * Returns null when the service is unavailable or there is no task; the public getters turn
	 * that into "". Since Android 5.0 getRunningTasks returns only the caller's own tasks.
	 */
	private static ComponentName getTopActivity(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return null;
		}

		List<ActivityManager.RunningTaskInfo> runningTaskList = activityManager.getRunningTasks(1);
		if (runningTaskList == null || runningTaskList.size() <= 0) {
			return null;
		}

		return runningTaskList.get(0).topActivity;
	}

	/**
	 * Returns null when the service is missing or the list is missing or empty.
	 */
	public static ActivityManager.RunningTaskInfo getActivityInfo(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo rti = null;
		if (activityManager != null) {
			List<ActivityManager.RunningTaskInfo> infos = activityManager.getRunningTasks(1);
			if (infos != null && !infos.isEmpty()) {
				rti = infos.get(0);
			}
		}
		return rti;
	}

	/**
	 * Returns whether the current task's base activity is Appstore's Main activity
	 * 
	 * @param context
	 */
	public static boolean isInAppstore(Context context) {
		// Compares the base activity, not the top one, so any screen stacked on the store main
		// activity still counts as inside.
		ActivityManager.RunningTaskInfo info = ActivityUtil.getActivityInfo(context);
		if (info == null) {
			return false;
		}

		String currentBaseActivityClassName = info.baseActivity.getClassName();
		return currentBaseActivityClassName.equals(APPSTORE_MAIN_ACTIVITY_CLASS_NAME);
	}

	/**
	 * @param context
	 * @param packageName
	 * @return 프로세스가 존재하면 true, 존재하지 않으면 false
	 */
	public static boolean checkAppRunning(Context context, String packageName) {
		// Matches on an exact process name, so a process named with a ":suffix" after the package
		// does not count.
		boolean rnt = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

		if (procList != null) {
			for (ActivityManager.RunningAppProcessInfo proInfo : procList) {
				if (proInfo.processName.equals(packageName)) {
					rnt = true;
					break;
				}
			}
		}

		return rnt;
	}
}
