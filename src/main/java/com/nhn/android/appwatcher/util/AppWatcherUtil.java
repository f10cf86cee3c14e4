/*
 * Static helpers for watcher records in the app's private storage. A properties file named by
 * LOCAL_FILE_SERVER holds device id, version code and status; watcher.txt holds a "parent:child"
 * pid pair; the "appwatcher" shared preferences hold this process's pid and uid. The rest read the
 * installed version code and compare it with a stored one.
 */
package com.nhn.android.appwatcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.android.appwatcher.AppWatcherConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class AppWatcherUtil {

	/**
	 * Creates the file empty, or truncates an existing one, and returns its File even if that open
	 * failed.
	 */
	public static File createFileServer(Context context) {
		try {
			context.openFileOutput(AppWatcherConstants.LOCAL_FILE_SERVER, android.content.Context.MODE_PRIVATE).close();

		} catch (IOException e1) {

			e1.printStackTrace();
		}
		return context.getFileStreamPath(AppWatcherConstants.LOCAL_FILE_SERVER);
	}

	/**
	 * Returns null when the file is missing, the key is absent or any exception occurs. A missing
	 * file is created empty, so a later putPropertie can open it.
	 */
	public static String getPropertiesData(Context context, String key) {
		String value = null;
		Properties prop = new Properties();
		try {
			String path = context.getFilesDir() + "/" + AppWatcherConstants.LOCAL_FILE_SERVER;
			File file = context.getFileStreamPath(AppWatcherConstants.LOCAL_FILE_SERVER);
			if (file.exists()) {
				FileInputStream input = new FileInputStream(path);
				try {
					prop.load(input);
				} finally {
					input.close();
				}

				if (prop.getProperty(key) != null) {
					value = prop.getProperty(key);
				}
			} else {
				createFileServer(context);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Loads the existing entries first so keys other than these three survive the rewrite. If the
	 * file does not exist, FileNotFoundException is printed and nothing is written, so
	 * getPropertiesData or createFileServer must run first.
	 */
	public static void putPropertie(Context context, String deviceId, String appversionCode, String appStatus) {
		try {
			String path = context.getFilesDir() + "/" + AppWatcherConstants.LOCAL_FILE_SERVER;

			FileInputStream in = new FileInputStream(path);

			Properties props = new Properties();
			props.load(in);

			in.close();

			FileOutputStream out = new FileOutputStream(path);
			props.setProperty(AppWatcherConstants.KEY_DEVICE_ID, deviceId);
			props.setProperty(AppWatcherConstants.KEY_VERSION_CODE, appversionCode);
			props.setProperty(AppWatcherConstants.KEY_APP_STATUS, appStatus);

			props.store(out, null);
			out.close();
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			ioe.printStackTrace();
		}
	}

	/**
	 * Returns false only for null input or a file that does not exist; once the file exists it
	 * returns true, even when the write throws.
	 */
	public static boolean writeFile(File file, byte[] file_content) {
		// Check the source file
		if (file == null || !file.exists() || file_content == null) {
			return false;
		}
		try {
			FileOutputStream fos;

			fos = new FileOutputStream(file);

			try {
				fos.write(file_content);
				fos.flush();
				fos.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Content is "parent:child", for example 1200:1350, in the "watcher.txt" that
	 * getPropertiesByKey reads. Nothing is written unless it already exists.
	 */
	public static void saveFileValue(Context context, int parentID, int childProcessId) {
		String filePath = context.getFilesDir().getPath() + "/watcher.txt";
		File configFile = new File(filePath);
		writeFile(configFile, new String(parentID + ":" + childProcessId).getBytes());
	}

	/**
	 * type picks the part of the split content: for "1200:1350", 0 gives "1200" and 1 gives
	 * "1350", so it must be below the number of parts. A missing or empty file gives null.
	 */
	public static String getPropertiesByKey(Context context, int type) {
		String value = null;
		FileInputStream configFileInputStream;
		try {
			String filePath = context.getFilesDir().getPath() + "/watcher.txt";
			configFileInputStream = new FileInputStream(filePath);
		} catch (IOException e) {
			return value;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(configFileInputStream));
			char[] buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			int read;
			while ((read = reader.read(buffer)) > 0) {
				output.append(buffer, 0, read);
			}
			reader.close();
			String data = output.toString();

			if (data != null && data.length() > 0) {
				String[] result = data.split(":");
				value = result[type];
			}
		} catch (IOException e) {

		}

		return value;

	}

	/**
	 * Stays -1 when the package info cannot be read.
	 */
	public static int getInstalledVersionCode(Context context) {
		// 숫자 바로 리턴받기
		int versionCode = -1;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			versionCode = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * A null stored version gives false. Both strings must parse as ints: stored "120" with
	 * installed "121" gives true, while equal values give false.
	 */
	public static boolean isAppUpdate(Context context, String fileAppVersion, String installedAppVersion) {
		boolean isUpdate = false;
		String oldVersion = fileAppVersion; // watch server 쪽에서 갖고 있는 버젼

		if (oldVersion != null) {
			int fileOldVersion = Integer.parseInt(oldVersion);
			int appVersion = Integer.valueOf(installedAppVersion);
			if (appVersion > fileOldVersion) {
				isUpdate = true;
			}

		}
		return isUpdate;
	}

	public static void savePid(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("appwatcher", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("app_pid", android.os.Process.myPid());
		edit.putInt("app_uid", android.os.Process.myUid());
		// commit writes synchronously, so the values are on disk when this returns.
		edit.commit();
	}

	public static int getPrePid(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("appwatcher", android.content.Context.MODE_PRIVATE);
		// Returns 1 when no pid has been saved.
		return pref.getInt("app_pid", 1);
	}

}
