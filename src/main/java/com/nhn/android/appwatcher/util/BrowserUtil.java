/*
 * Picks one app to open a URL: it queries the activities that handle a browsable VIEW intent for
 * it, sorts them by the last-modified time of each app's package file, newest first, and returns
 * the first as "package/class", or null when none resolve.
 */
package com.nhn.android.appwatcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.nhn.android.log.NLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowserUtil {
	public static String getBrowserIntent(Context context, String url) {
		final PackageManager packageManager = context.getPackageManager();
		List<PhoneBrowserInfo> data = new ArrayList<PhoneBrowserInfo>();

		Intent browsableIntent = new Intent();
		browsableIntent.setAction(Intent.ACTION_VIEW);
		browsableIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri uri = Uri.parse(url);
		browsableIntent.setData(uri);
		List<ResolveInfo> list = packageManager.queryIntentActivities(browsableIntent, 0);

		if (list.size() > 0) {
			for (ResolveInfo resolveInfo : list) {
				String pkg = resolveInfo.activityInfo.packageName;
				String className = resolveInfo.activityInfo.name;
				try {
					// An app whose info cannot be read is left out of the candidates.
					ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
					String appFile = appInfo.sourceDir;
					long installed = new File(appFile).lastModified(); // Epoch Time

					String intentString = pkg + "/" + className;
					PhoneBrowserInfo info = new PhoneBrowserInfo(pkg, installed, intentString);
					NLogger.d("AppWatcher", "application last modifed time : " + installed + ""
							+ intentString);

					data.add(info);

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// newest first
		Collections.sort(data, new Comparator<PhoneBrowserInfo>() {
			public int compare(PhoneBrowserInfo obj1, PhoneBrowserInfo obj2) {
				// Putting obj2 first gives descending order: times 500 and 900 sort as 900, then
				// 500.
				return Long.compare(obj2.getLastModifyTime(), obj1.getLastModifyTime());
			}
		});

		String launcherData = null;
		if (data.size() > 0) {
			launcherData = data.get(0).intentString;
		}

		return launcherData;
	}

}
