/*
 * Launches an installed app by package name. It does nothing when the package lookup returns null.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.support.AlertDialogUtils;

public class OtherMarketUtils {

	public static void launchInstalledApp(Activity context, String packageName) {
		PackageManager pm = context.getPackageManager();
		if (SmartPhoneCareUtil.getPackageInfo(context, packageName) != null) {
			Intent i = pm.getLaunchIntentForPackage(packageName);
			// getLaunchIntentForPackage returns null for packages without a launcher activity, so
			// an alert is shown instead of starting anything.
			if (i == null) {
				AlertDialogUtils.alert(context, "실행이 불가능한 앱입니다.");
				return;
			} 
			context.startActivity(i);
		}
	}
}
