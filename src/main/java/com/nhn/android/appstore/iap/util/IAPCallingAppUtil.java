/*
 * Checks whether the app that started the given activity still has a running process. It matches
 * that app's package name against the package list of each running process the ActivityManager
 * reports.
 */
package com.nhn.android.appstore.iap.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.text.TextUtils;

import java.util.List;

public class IAPCallingAppUtil {

    public static boolean checkCallingAppAlive(Activity callerActivity) {
        boolean isAlive = false;
        // getCallingPackage is only set when the activity was started for a result, so other
        // launches fall into the empty branch and return false.
        String developerAppPackageName = callerActivity.getCallingPackage();

        // 실행 중인지 판단할 앱의 package name이 없으면 false를 반환
        if (TextUtils.isEmpty(developerAppPackageName)) {
            isAlive = false;
        } else {
            ActivityManager activityManager = (ActivityManager) callerActivity.getSystemService(Activity.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = activityManager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessList) {
                String[] packageList = processInfo.pkgList;

                for (int i = 0; i < packageList.length; i++) {
                    String pkg = packageList[i];
                    if (pkg.equals(developerAppPackageName)) {
                        isAlive = true;
                        // The break leaves only the inner loop; the outer loop goes on, but
                        // nothing sets isAlive back to false.
                        break;
                    }
                }
            }
        }

        return isAlive;
    }
}
