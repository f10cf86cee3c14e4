/*
 * Turns an app key (url, package name, product number or original product id) into a detail
 * request url and fetches app info through an AppDetailInfoConnector. A 200 response with info
 * runs an AppEndRequestAuthorizer check before an app detail activity is started. All state sits
 * in static fields shared by every call: last url, pending scheme intent, menu, flags, callback
 * flag and referer. These fields hold from a request until an activity is started, and
 * destroyStaticValues then resets them. The "ByLike" path mirrors the normal one but starts its
 * fresh intent for result with code 10000 and adds no referer to it.
 */
package com.nhn.android.nstore.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.AppEndRequestAuthorizer;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.dao.AppDetailInfoConnector;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.main.AppEndFirstActivity;
import com.nhn.android.nstore.main.AppEndPageActivity;
import com.nhn.android.nstore.main.AppstoreUpConst;

public class AppEndPageLauncher {
	
	private static final String TAG = "appstore/AppEndFirstActivityLauncher";
	
	/**
	 * Url of the last request; requestAppEndInfoByCallBack replays it.
	 */
	private static String mAppUrl = null;
	/**
	 * Intent received through requestAppEndInfoByScheme; while non-null, launches forward its data
	 * instead of building an intent from the url.
	 */
	private static Intent mIntent = null;
	private static String upperMenu = null;
	/**
	 * -1 means no flags are applied to the launched intent.
	 */
	private static int activityFlag = -1;
	/**
	 * Passed to requestAuthority; set only by requestAppEndInfoByCallBack.
	 */
	private static boolean isCallBack = false;
	
	private static String mReferer = null;
	
	/**
	 * Unlike the three-argument overload, this goes on with a null key when the url isn't
	 * recognized, and the private overload then only logs. activityFlag is stored only for a
	 * recognized url and is applied later as intent flags.
	 */
	public static boolean requestAppEndInfo( final Activity activity, String url, String upperMenu, int activityFlag) {
		AppKey appKey = AppKey.createByUrl(url);
		if (appKey != null) {
			appKey.mUrl = url;
			AppEndPageLauncher.activityFlag = activityFlag;
		}
		return requestAppEndInfo(activity, appKey, upperMenu, null);
	}
	
	/**
	 * Returns false at once for an unrecognized url; otherwise it also ends in false, since the
	 * private overload returns false in every case and reports outcomes only through its listener.
	 */
	public static boolean requestAppEndInfo( final Activity activity, String url, String upperMenu) {
		AppKey appKey = AppKey.createByUrl(url);
		if (appKey == null) {
			return false;
		}
		appKey.mUrl = url;
		return requestAppEndInfo(activity, appKey, upperMenu, null);
	}
	
	public static boolean requestAppEndInfoByPackageName( final Activity activity, String pkgName, String upperMenu, AppInfoCallBack appInfoCallBack) {
		AppKey appKey = new AppKey();
		appKey.mPkgName = pkgName;
		return requestAppEndInfo(activity, appKey, upperMenu, appInfoCallBack);
	}
	
	/**
	 * The int becomes a decimal string, e.g. 42 gives "42", which getUrl puts in the
	 * originalProductId query.
	 */
	public static boolean requestAppEndInfoByOriginalProductId( final Activity activity, int originalProductId, String upperMenu, AppInfoCallBack appInfoCallBack) {
		AppKey appKey = new AppKey();
		appKey.mOriginalProductId = String.valueOf(originalProductId);
		return requestAppEndInfo(activity, appKey, upperMenu, appInfoCallBack);
	}

	public static boolean requestAppEndInfoByProductNo( final Activity activity, int productNo, String upperMenu, AppInfoCallBack appInfoCallBack) {
		AppKey appKey = new AppKey();
		appKey.mProductNo = String.valueOf(productNo);
		return requestAppEndInfo(activity, appKey, upperMenu, appInfoCallBack);
	}

	
	/**
	 * Stores upperMenu before the fetch so the later launch can read it. With a null key it only
	 * closes the connector and logs. Otherwise it fetches and lets the listener drive the callback
	 * and the launch.
	 */
	private static boolean requestAppEndInfo( final Activity activity, AppKey key, String upperMenu, AppInfoCallBack appInfoCallBack) {
		AppDetailInfoConnector mConnector = new AppDetailInfoConnector();

		AppEndPageLauncher.upperMenu = upperMenu;

		mConnector.mAppKey = key;
		final String url = getUrl(key);

		if (mConnector.mAppKey == null) {
			mConnector.close();
			NLogger.e(TAG, "앱상세정보가 아닌 url임");
		} else {
			// A pending scheme intent survives only when url is the same String object as mAppUrl.
			// That holds when requestAppEndInfoByScheme or requestAppEndInfoByCallBack pass
			// mAppUrl itself through.
			if (mIntent != null && url != mAppUrl) {
				mIntent = null;
			}

			mAppUrl = url;
			mConnector.open(new JSONDataConnectorListener() {

				@Override
				public void onResult(int nCode, HttpJsonDataConnector clz) {
					// On 200 with no info only empty() is called. On 200 with info, success() runs
					// before the authorization check and launch. Any other code calls fail().
					if (nCode == 200) {
						if (mConnector.getAppInfo() == null) {
							if (appInfoCallBack != null) {
								appInfoCallBack.empty();
							}
						} else {
							if (appInfoCallBack != null) {
								appInfoCallBack.success();
							}
							startAppEndActivityWithCheckCondition(activity, url, mConnector.getAppInfo());
						}
					} else {
						if (appInfoCallBack != null) {
							appInfoCallBack.fail();
						}
					}
					// Reached for every response code, so the connector is closed once per result.
					mConnector.close();
				}
			});
			
		}
		return false;
	}

	/**
	 * An explicit url wins. Otherwise pkgName, productNo and originalProductId are tried in that
	 * order, and the first non-empty one picks the query. With none set, or a null key, it returns
	 * null.
	 */
	private static String getUrl(AppKey key) {
		if (key == null) {
			return null;
		}
		if (!TextUtils.isEmpty(key.mUrl)) {
			return key.mUrl;
		}

		// Example: pkgName "a.b" yields the configured host +
		// "/appstore/inapp/detail.nhn?pkgName=a.b&__load=_inpg"; productNo uses "_app_end"
		// instead.
		String mRequestURL = AppstoreAppConfig.getInstance().getValue("nstore-host", "http://store.example") + "/appstore/inapp/detail.nhn";
		if (!TextUtils.isEmpty(key.mPkgName)) {
			return mRequestURL + "?pkgName=" + key.mPkgName + "&__load=_inpg";
		} else if (!TextUtils.isEmpty(key.mProductNo)) {
			return mRequestURL + "?productNo=" + key.mProductNo + "&__load=_app_end";
		} else if (!TextUtils.isEmpty(key.mOriginalProductId)) {
			return mRequestURL + "?originalProductId=" + key.mOriginalProductId + "&__load=_inpg";
		}
		return null;
	}


	

	/**
	 * Replays the stored url with isCallBack set, reusing the stored upperMenu; with no stored url
	 * it does nothing and returns false.
	 */
	public static boolean requestAppEndInfoByCallBack(final Activity activity) {
		if (mAppUrl == null) {
			return false;
		} else {
			isCallBack = true;
			return requestAppEndInfo(activity, mAppUrl, upperMenu);
		}
	}

	
	/**
	 * Stores the intent, its "appInfoUrl" extra and its "referer" extra before the fetch, so
	 * startAppEndActivity forwards this intent. data must be non-null.
	 */
	public static boolean requestAppEndInfoByScheme(final Activity activity, final Intent data) {
		mIntent = data;
		mAppUrl = mIntent.getStringExtra("appInfoUrl");
		mReferer = mIntent.getStringExtra("referer");
		return requestAppEndInfo(activity, mAppUrl, null);
	}

	/**
	 * The authorizer gets the stored scheme intent and isCallBack. Only when requestAuthority
	 * returns true is the activity started here; otherwise it returns false without launching.
	 */
	public static boolean startAppEndActivityWithCheckCondition(final Activity activity, String url, AppInfo appInfo) {
		AppEndRequestAuthorizer appEndRequestAuthorizer = new AppEndRequestAuthorizer(activity, url, appInfo, mIntent,
				2, false);

		boolean ret = appEndRequestAuthorizer.requestAuthority(isCallBack);
		if (ret) {
			return startAppEndActivity(activity, url, appInfo);
		}

		return false;
	}
	
	
	

	/**
	 * Puts appInfo into the StorePackageManager singleton before either launch branch. Both
	 * branches clear all static state afterwards, so another launch needs a fresh request.
	 */
	public static boolean startAppEndActivity(final Activity activity, String url, AppInfo appInfo) {
		StorePackageManager.getInstance().setAppDetailInfo(appInfo);

		if (mIntent != null) {
			startAppEndActivityByIntent(activity, mIntent);
			destroyStaticValues();
		} else {
			Uri uri = Uri.parse(url);
			
			Intent intent = getIntentForAppEnd(activity, url);
			
			intent.setData(uri);
			if (upperMenu != null) {
				intent.putExtra(AppstoreUpConst.UP, upperMenu.toString());
			}
			
			// setFlags replaces every flag on the intent rather than adding to them.
			if (activityFlag > -1) {
				intent.setFlags(activityFlag);
			}
			
			if (mReferer != null) {
				intent.putExtra("referer", mReferer);
			}

			activity.startActivity(intent);
			destroyStaticValues();
		}
		return true;
	}
	
	private static Intent getIntentForAppEnd(Activity activity, String url) {
		// Urls that isAppEndUrl accepts open AppEndFirstActivity; all others open
		// AppEndPageActivity.
		if (WebViewUrlUtils.isAppEndUrl(url)) {
			return new Intent(activity, AppEndFirstActivity.class);
		}
		return new Intent(activity, AppEndPageActivity.class);
	}

	/**
	 * Copies the data uri and the productNo and APPEND_ACTION extras into a new intent and starts
	 * it for result with request code 6008. The data uri must be non-null because toString is
	 * called on it.
	 */
	private static void startAppEndActivityByIntent(Activity activity, final Intent data) {
		Uri uri = data.getData();
		String productNo = data.getStringExtra("productNo");
		String action = data.getStringExtra("APPEND_ACTION");

		Intent intent = getIntentForAppEnd(activity, uri.toString());
		intent.setData(uri);
		intent.putExtra("productNo", productNo);
		intent.putExtra("APPEND_ACTION", action);
		
		if (mReferer != null) {
			intent.putExtra("referer", mReferer);
		}
		
		// CLEAR_TOP is added to the flags already chosen by getIntentForAppEnd, not set in their
		// place.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(intent, 6008);
	}

	/**
	 * Restores each field to its declared initial value.
	 */
	public static void destroyStaticValues() {
		mAppUrl = null;
		mIntent = null;
		upperMenu = null;
		activityFlag = -1;
		isCallBack = false;
		
		mReferer = null;
	}
	
	/**
	 * Same flow as the private requestAppEndInfo, except a successful fetch continues into
	 * startAppEndActivityWithCheckConditionByLike; it also returns false in every case.
	 */
	private static boolean requestAppEndInfoByLike( final Activity activity, AppKey key, String upperMenu, AppInfoCallBack appInfoCallBack) {
		
		AppDetailInfoConnector mConnector = new AppDetailInfoConnector();

		AppEndPageLauncher.upperMenu = upperMenu;

		mConnector.mAppKey = key;
		
		final String requestUrl = getUrl(key);

		if (mConnector.mAppKey == null) {
			mConnector.close();
			NLogger.e(TAG, "앱상세정보가 아닌 url임");
		} else {
			if (mIntent != null && requestUrl != mAppUrl) {
				mIntent = null;
			}

			mAppUrl = requestUrl;
			mConnector.open(new JSONDataConnectorListener() {

				@Override
				public void onResult(int nCode, HttpJsonDataConnector clz) {
					if (nCode == 200) {
						if (mConnector.getAppInfo() == null) {
							if (appInfoCallBack != null) {
								appInfoCallBack.empty();
							}
						} else {
							if (appInfoCallBack != null) {
								appInfoCallBack.success();
							}
							startAppEndActivityWithCheckConditionByLike(activity, requestUrl, mConnector.getAppInfo());
						}
					} else {
						if (appInfoCallBack != null) {
							appInfoCallBack.fail();
						}
					}
					mConnector.close();
				}
			});
			
		}
		return false;
	}
	
	/**
	 * Like the four-argument requestAppEndInfo, it goes on with a null key when the url isn't
	 * recognized, and the private overload then only logs.
	 */
	public static boolean requestAppEndInfoByLike( final Activity activity, String url, String upperMenu) {
		AppKey key = AppKey.createByUrl(url);
		if (key != null) {
			key.mUrl = url;
		}
		return requestAppEndInfoByLike(activity, key, upperMenu, null);
	}
	
	
	/**
	 * Combines the authorization check with the launch. When a scheme intent is pending it uses
	 * the 6008 path; otherwise it starts for result with code 10000.
	 */
	public static boolean startAppEndActivityWithCheckConditionByLike(final Activity activity, String url, AppInfo appInfo) {
		AppEndRequestAuthorizer appEndRequestAuthorizer = new AppEndRequestAuthorizer(activity, url, appInfo, mIntent,
				2, false);

		boolean ret = appEndRequestAuthorizer.requestAuthority(isCallBack);
		if (ret) {
			StorePackageManager.getInstance().setAppDetailInfo(appInfo);
			if (mIntent != null) {
				startAppEndActivityByIntent(activity, mIntent);
				destroyStaticValues();
			} else {
				Uri uri = Uri.parse(url);
				
				Intent intent = getIntentForAppEnd(activity, url);
				
				intent.setData(uri);
				if (upperMenu != null) {
					intent.putExtra(AppstoreUpConst.UP, upperMenu.toString());
				}
				
				if (activityFlag > -1) {
					intent.setFlags(activityFlag);
				}
				
				
				activity.startActivityForResult(intent, 10000);
				
				destroyStaticValues();
			}
			return true;
		}
		
		return false;

	}

	
}
