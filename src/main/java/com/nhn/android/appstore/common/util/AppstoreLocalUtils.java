/*
 * Lists the file names in the app's native library directory, which is the lib folder under the
 * data directory of the context held by AppContextHolder.
 */
package com.nhn.android.appstore.common.util;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;

import java.io.File;

/**
 * LIB_PATH is computed when the class is loaded, so AppContextHolder must already hold a context
 * before this class is first used.
 */
public class AppstoreLocalUtils {

	private static final String TAG = "appstore/AppstoreLocalUtils";

	// 앱의 native library 디렉터리 경로
	private static final String LIB_PATH = AppContextHolder.get().getApplicationInfo().dataDir + "/lib";

	/**
	 * 로컬에 설치된 so파일들의 Array를 리턴한다.
	 */
	public static String[] getLocalLibraryFileNames() {
		// Null is returned when the path is missing or is not a directory, and File.list itself
		// may also return null on an I/O error.
		String[] libraryList = null;

		NLogger.d(TAG, "library full path : " + LIB_PATH);

		File libFile = new File(LIB_PATH);

		if (libFile.exists() == false) {
			NLogger.f(TAG, LIB_PATH + "가 존재하지 않습니다.");
			return libraryList;
		}

		if (libFile.isDirectory() == false) {
			NLogger.f(TAG, LIB_PATH + "가 directory가 아닙니다.");
			return libraryList;
		}

		libraryList = libFile.list();

		return libraryList;
	}

}
