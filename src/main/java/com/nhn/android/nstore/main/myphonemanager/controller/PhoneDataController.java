/*
 * Keeps a process-wide cache of AppPhoneData keyed by package name and updates it from system
 * package broadcasts. One instance exists through getInstance, and it stores the Context from its
 * first call. The map is static and concurrent; compound read-then-write steps also lock on the
 * map so that they do not interleave. init registers the receiver, and clearCache empties the map
 * and unregisters it, so the two calls must alternate. Package lists can come either from this
 * cache or from a fresh SmartPhoneCareUtil query, depending on the method.
 */
package com.nhn.android.nstore.main.myphonemanager.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class PhoneDataController extends BroadcastReceiver {

	private static PhoneDataController sInstance = null;
	private Context context = null;
	private static final String TAG = "PhoneDataController";
	private static final ConcurrentHashMap<String, AppPhoneData> mHardCache = new ConcurrentHashMap<String, AppPhoneData>();

	private PhoneDataController(Context context) {
		this.context = context;
	}

	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static PhoneDataController getInstance(Context context) {
		synchronized (PhoneDataController.class) {
			if (sInstance == null) {
				sInstance = new PhoneDataController(context);
			}
			return sInstance;
		}
	}

	/**
	 * The list returned by the first call is discarded; only the call itself and the registration
	 * matter here.
	 */
	public void init() {
		if (context != null) {
			SmartPhoneCareUtil.getNoneSystemApplicatInfos(context);
			register();
		}
	}

	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_INSTALL");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_REPLACED");
		// Package broadcasts carry a "package:" URI, so the filter needs this scheme to match
		// them.
		filter.addDataScheme("package");
		context.registerReceiver(this, filter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
	 * this needs a prior register call.
	 */
	public void unRegister() {
		context.unregisterReceiver(this);
	}

	public int appInstallCount() {

		return mHardCache.size();
	}

	/**
	 * A null appInfo is ignored. Otherwise any existing entry is replaced, and its size goes back
	 * to 0.
	 */
	public void addAppInfo(String pkgName, String[] appPermissionInfo,
			ApplicationInfo appInfo) {

		if (appInfo == null) {
			return;
		}
		synchronized (mHardCache) {
			AppPhoneData appPhoneData = new AppPhoneData(appInfo,
					appPermissionInfo, 0);
			mHardCache.put(pkgName, appPhoneData);
		}
	}

	/**
	 * Stores size 0 just like addAppInfo; a real size only arrives later through addAppSize.
	 */
	public void addAppInfoPlusAppSize(String pkgName,
			String[] appPermissionInfo, ApplicationInfo appInfo) {

		if (appInfo == null) {
			return;
		}
		synchronized (mHardCache) {
			AppPhoneData appPhoneData = new AppPhoneData(appInfo,
					appPermissionInfo, 0);
			mHardCache.put(pkgName, appPhoneData);
		}
	}

	/**
	 * Linear search over a fresh query of non-system apps; it returns null when the package is not
	 * in that list.
	 */
	private ApplicationInfo getApplicationInfo(Context context, String pkgName) {

		List<ApplicationInfo> list = SmartPhoneCareUtil
				.getNoneSystemApplicatInfos(context);

		for (ApplicationInfo applicationInfo : list) {
			if (TextUtils.equals(pkgName, applicationInfo.packageName)) {
				return applicationInfo;
			}
		}

		return null;
	}

	/**
	 * A cached entry is returned as it is. Otherwise, under the lock, the map is checked again: if
	 * an entry appeared meanwhile, it is rebuilt with the given info while keeping its size and
	 * permissions. A package that is still absent is never inserted, so null comes back.
	 */
	public AppPhoneData getAppInfoFromCache(String pkgName,
			ApplicationInfo applicationInfo) {
		AppPhoneData appPhoneData = null;

		appPhoneData = mHardCache.get(pkgName);

		if (appPhoneData == null) {

			synchronized (mHardCache) {
				if (applicationInfo != null) {
					if (mHardCache.get(pkgName) != null) {
						long appSize = mHardCache.get(pkgName).getAppSize();
						String[] permissionList = mHardCache.get(pkgName)
								.getAppPermissionInfoList();
						appPhoneData = new AppPhoneData(applicationInfo,
								permissionList, appSize);
						mHardCache.put(pkgName, appPhoneData);

					}

					appPhoneData = mHardCache.get(pkgName);
				}
			}
		}
		return appPhoneData;
	}

	/**
	 * If the package is installed and cached, its entry is replaced with fresh system info and its
	 * old size. The two-argument constructor drops the permissions. An installed but uncached
	 * package yields null. An uninstalled package falls back to whatever the cache holds.
	 */
	public AppPhoneData getAppInfoFromCache(String pkgName) {
		AppPhoneData appPhoneData = null;

		synchronized (mHardCache) {
			ApplicationInfo cacheAppInfo = getApplicationInfo(context, pkgName);

			if (cacheAppInfo != null) {
				if (mHardCache.get(pkgName) != null) {
					long appSize = mHardCache.get(pkgName).getAppSize();
					mHardCache.remove(pkgName);
					appPhoneData = new AppPhoneData(cacheAppInfo, appSize);
					mHardCache.put(pkgName, appPhoneData);

				}
				return appPhoneData;
			}
		}
		appPhoneData = mHardCache.get(pkgName);
		if (appPhoneData == null) {
			return null;
		}

		return appPhoneData;
	}

	/**
	 * Returns the removed entry, or null if there was none; get and remove happen under one lock.
	 */
	public AppPhoneData removeInfoFromCache(String pkgName) {
		AppPhoneData applicationInfo = null;

		synchronized (mHardCache) {
			applicationInfo = mHardCache.get(pkgName);
			if (applicationInfo != null) {
				mHardCache.remove(pkgName);
			}
		}
		return applicationInfo;
	}

	/**
	 * Built from a live system query, not from the cache, so it can differ from appInstallCount.
	 */
	public JSONArray getAppInfoConvertJSONArray() {

		JSONArray pkgNameArray = new JSONArray();

		List<ApplicationInfo> appList = SmartPhoneCareUtil
				.getNoneSystemApplicatInfos(context);

		for (ApplicationInfo pkgInfo : appList) {
			pkgNameArray.put(pkgInfo.packageName);
		}

		return pkgNameArray;
	}

	/**
	 * Copies a snapshot of the values in the map's unspecified order; callers get a new list that
	 * they may extend.
	 */
	public List<ApplicationInfo> getApplicationList() {

		List<ApplicationInfo> applicationList = new ArrayList<ApplicationInfo>(
				mHardCache.size());
		ArrayList<AppPhoneData> phoneAppList = new ArrayList<AppPhoneData>(
				mHardCache.values());

		for (AppPhoneData appdata : phoneAppList) {
			applicationList.add(appdata.getApplicationInfo());
		}
		return applicationList;
	}

	// Cached applications plus this app's own package
	public List<ApplicationInfo> getApplicationListIncludeAppstore() {

		List<ApplicationInfo> list = getApplicationList();

		PackageManager pm = AppContextHolder.get().getPackageManager();
		try {
			final ApplicationInfo appstoreInfo = pm.getApplicationInfo(
					AppContextHolder.get().getPackageName(),
					PackageManager.GET_META_DATA);
			list.add(appstoreInfo);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the list is returned without this app's entry.
			e.printStackTrace();
		}

		return list;
	}

	public Pair<JSONArray, Map<String, AppPhoneData>> getNoneSystemApplicatInfosCategory(
			Context context) {

		JSONArray pkgNameArray = new JSONArray();
		Iterator<?> i = mHardCache.entrySet().iterator();
		while (i.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, AppPhoneData> pairs = (Map.Entry<String, AppPhoneData>) i
					.next();
			String key = pairs.getKey();
			pkgNameArray.put(key);
		}

		// This is the static map itself, not a copy, so later cache changes show through the
		// returned Pair.
		Map<String, AppPhoneData> cachedAppData = mHardCache;

		return new Pair<JSONArray, Map<String, AppPhoneData>>(pkgNameArray,
				cachedAppData);
	}

	/**
	 * Mutates the shared entry in place; an unknown package is ignored rather than added.
	 */
	public void addAppSize(String packageName, long size) {

		AppPhoneData applicationInfo = mHardCache.get(packageName);
		if (applicationInfo != null) {
			applicationInfo.setAppSize(size);
		}
	}

	public void clearCache() {
		mHardCache.clear();
		unRegister();
	}

	/**
	 * True only for a cached entry whose size is above 0; entries from addAppInfo read false until
	 * addAppSize sets a size.
	 */
	public boolean isAppSizeExsist(String packageName) {

		AppPhoneData appPhoneData = mHardCache.get(packageName);
		if (appPhoneData == null) {
			return false;
		} else if (appPhoneData.getAppSize() > 0) {
			return true;
		}

		return false;
	}

	public boolean isAppExsist(String packageName) {

		AppPhoneData appPhoneData = mHardCache.get(packageName);
		if (appPhoneData == null) {
			return false;
		}
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The scheme-specific part of a "package:" URI is the package name.
		String pkgName = intent.getData().getSchemeSpecificPart();

		// Added, install and replaced events only refresh entries that already exist, because the
		// two-argument getAppInfoFromCache never inserts.
		if (action.equals("android.intent.action.PACKAGE_ADDED")) {
			getAppInfoFromCache(pkgName,
					getApplicationInfo(context, pkgName));
		} else if (action.equals("android.intent.action.PACKAGE_INSTALL")) {
			getAppInfoFromCache(pkgName,
					getApplicationInfo(context, pkgName));
		} else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
			getAppInfoFromCache(pkgName,
					getApplicationInfo(context, pkgName));
		} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {

			AppPhoneData appPhoneData = null;
			appPhoneData = mHardCache.get(pkgName);
			if (appPhoneData != null) {
				removeInfoFromCache(pkgName);
			}

		}

	}
}
