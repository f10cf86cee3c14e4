/*
 * Decides whether background wifi app updates may run now, and builds a label for the chosen time
 * slots. The slot check matches four Boolean preferences in appstore_prefs against the current
 * hour. The network check needs wifi plus battery above 30 percent, and isWifiApkDownloadCondition
 * joins both checks. Two further checks look at the updatable package list and at a downloaded
 * file on disk. The hour, battery and wifi checks turn any exception into false.
 */
package com.nhn.android.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.BatteryManager;

import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ScheduleAppUpdateUtil {
	/**
	 * Returns true when the local hour from the HH pattern, 0 to 23, falls in a slot switched on
	 * in preferences. The slots are morning 6–11, afternoon 12–17, evening 18–22 and night 0–5, so
	 * hour 23 matches none. For example, with only morning on, hour 9 gives true and hour 13 gives
	 * false.
	 */
	public static boolean isDownloadEnable() {
		boolean returnVal = false;
		try {
			long now = System.currentTimeMillis();
			SimpleDateFormat CurHourFormat = new SimpleDateFormat("HH");
			Date date = new Date(now);

			int hour = Integer.parseInt(CurHourFormat.format(date));

			SharedPreferences pref = AppContextHolder.get().getSharedPreferences(
					"appstore_prefs", Context.MODE_PRIVATE);
			Map<String, ?> prefernce = pref.getAll();
			Boolean morningCheck = (Boolean) prefernce.get("key_wifiupdate_morning_time");
			Boolean afterCheck = (Boolean) prefernce.get("key_wifiupdate_afternoon_time");
			Boolean eveningCheck = (Boolean) prefernce.get("key_wifiupdate_evening_time");
			Boolean nightCheck = (Boolean) prefernce.get("key_wifiupdate_night_time");

			// The night default applies only when all four keys are absent. Once any key exists,
			// an absent key counts as off.
			if (morningCheck == null && afterCheck == null && eveningCheck == null && nightCheck == null) {
				if (hour >= 0 && hour < 6) {
					return true;
				}
			} else if (morningCheck != null && morningCheck == true && hour >= 6 && hour < 12) {
				return true;
			} else if (afterCheck != null && afterCheck == true && hour >= 12 && hour < 18) {
				return true;
			} else if (eveningCheck != null && eveningCheck == true && hour >= 18 && hour < 23) {
				return true;
			} else if (nightCheck != null && nightCheck == true && hour >= 0 && hour < 6) {
				return true;
			}

			returnVal = false;
		} catch (Exception e) {
			returnVal = false;
		}

		return returnVal;
	}

	/**
	 * Reads the sticky battery broadcast without a receiver and computes percent as
	 * level*100/scale. For example, level 31 of 100 gives true and level 30 gives false. A missing
	 * level counts as 0, and a null intent or a zero scale throws, which yields false.
	 */
	public static boolean isPreDownloadingBattery() {
		boolean returnVal = false;
		try {
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			Intent batteryStatus = AppContextHolder.get().registerReceiver(null, ifilter);

			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

			int batteryPct = level * 100 / scale;

			if (batteryPct > 30) {
				returnVal = true;
			}
		} catch (Exception e) {
			returnVal = false;
		}

		return returnVal;
	}

	/**
	 * Wifi and battery are tested first, and the time window is read only if they pass.
	 */
	public static boolean isWifiApkDownloadCondition() {
		return isPreAppDownloading() && isDownloadEnable();
	}

	/**
	 * Needs both a wifi connection and battery above 30 percent. The time of day is not considered
	 * here.
	 */
	public static boolean isPreAppDownloading() {
		boolean returnVal = false;
		try {
			if (NetworkUtil.isWifiConnected() == true && isPreDownloadingBattery() == true) {
				returnVal = true;
			}
		} catch (Exception e) {
			returnVal = false;
		}
		return returnVal;
	}

	public static boolean isContinuallyDownloadState(Context context) {
		return false;
	}

	// 다운 과정중인지를 판단한다.
	public static boolean isDownloadStatusComplete(Context context, AppKey appkey, String filePath) {
		// Returns true when at least one updatable row has a downloading install status while the
		// given file is judged absent. The file check uses only the method's arguments, not the
		// row, so it answers the same on every row. If it reports the file present, nothing is
		// counted.
		boolean returnVal = false;

		// 1. 백그라운드상에 다운된 파일이 있는지 체크.
		// 2. 현재 다운로드되고있는게 있는지 체크
		Cursor cursor = NStoreBaseDataConnector.getUpdatableList();
		int cnt = 0;
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {

				while (cursor.moveToNext()) {

					int updateListIndex = cursor.getColumnIndex("installStatus");
					int pkgInstallStatus = cursor.getInt(updateListIndex);

					if (ScheduleAppUpdateUtil.isbackgroundDownloadFileExsit(context, appkey, filePath) == false
							&& PkgStatus.isDownloadingPkgInstallStatus(pkgInstallStatus) == true) {
						cnt = cnt + 1;
					}

				}

				if (cnt != 0) {
					returnVal = true;
				}
			}
			cursor.close();
		}

		return returnVal;
	}

	/**
	 * Each slot that is on adds its word and a comma, in morning, afternoon, evening, night order.
	 * For example, morning and night on build "오전,심야,", and the last comma becomes a space before
	 * "시간 사용중" is appended. With every key absent the label is the night word plus that suffix.
	 * With none on, the label is the not-used text and gets no suffix.
	 */
	public static String gettingWifiUpdateLabel() {
		boolean bAllfalse = false;
		StringBuilder label = new StringBuilder();
		String returnVal = "";
		SharedPreferences pref = AppContextHolder.get().getSharedPreferences("appstore_prefs",
				Context.MODE_PRIVATE);
		Map<String, ?> prefernce = pref.getAll();
		// These casts sit outside the try, so a non-Boolean stored under one of these keys throws
		// from this method instead of falling back.
		Boolean morningCheck = (Boolean) prefernce.get("key_wifiupdate_morning_time");
		Boolean afterCheck = (Boolean) prefernce.get("key_wifiupdate_afternoon_time");
		Boolean eveningCheck = (Boolean) prefernce.get("key_wifiupdate_evening_time");
		Boolean nightCheck = (Boolean) prefernce.get("key_wifiupdate_night_time");

		try {
			if (morningCheck == null && afterCheck == null && eveningCheck == null && nightCheck == null) {
				label.append("심야,");

			} else {

				if (morningCheck != null && morningCheck == true) {
					label.append("오전,");
				}

				if (afterCheck != null && afterCheck == true) {
					label.append("오후,");
				}

				if (eveningCheck != null && eveningCheck == true) {
					label.append("저녁,");
				}

				if (nightCheck != null && nightCheck == true) {
					label.append("심야,");
				}

				// The else-if covers any mix of absent and false keys, which also leaves the label
				// empty.
				if (morningCheck != null && afterCheck != null && eveningCheck != null && nightCheck != null
						&& morningCheck == false && afterCheck == false && eveningCheck == false && nightCheck == false) {
					label.append("사용하지 않음,");
					bAllfalse = true;
				} else if (label.length() == 0) {
					label.append("사용하지 않음,");
					bAllfalse = true;
				}
			}

			// If no slot is on, the label reads as not used. Any failure goes to the catch, which
			// returns the night label.
			if (label.substring(label.length() - 1).contains(",") == true) {
				// Every append ends in a comma, so this step always replaces that comma with a
				// space.
				returnVal = label.substring(0, label.length() - 1) + " ";
			}

			if (!bAllfalse) {
				returnVal = returnVal + "시간 사용중";
			}
		} catch (Exception e) {
			returnVal = "심야시간 사용중";
		}

		return returnVal;
	}

	/**
	 * Returns false for a null context. Returns true when the temp folder is null or filePath is
	 * null. Otherwise it returns true only if a file exists at filePath. appKey must be non-null
	 * because a method is called on it.
	 */
	public static boolean isbackgroundDownloadFileExsit(Context context, AppKey appKey, String filePath) {
		boolean isDownloadFile = false;

		String downloadPath;
		appKey.getOriginalProductId();
		File file, appstoreFile;

		if (context != null) {
			file = UICommonProfile.getInstance().getExternalTemporarisFolder(context);
			if (file != null) {
				downloadPath = filePath;

				appstoreFile = downloadPath != null ? new File(downloadPath) : null;

				if (downloadPath == null) {
					isDownloadFile = true;
				} else if (appstoreFile == null || appstoreFile.exists() == false) {
					isDownloadFile = false;
				}

				else {
					isDownloadFile = true;

				}
			} else {
				isDownloadFile = true;
			}
		}

		return isDownloadFile;
	}
}
