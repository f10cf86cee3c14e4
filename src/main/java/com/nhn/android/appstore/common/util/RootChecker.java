/*
 * Reports root access as present when any path in a fixed list of su binary locations exists on
 * the file system; the first match returns true.
 */
package com.nhn.android.appstore.common.util;

import java.io.File;

/**
 * 단말의 루팅 여부를 su 실행 파일이 있는지로 판단한다.
 */
public class RootChecker {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su" };

	private RootChecker() {
	}

	public static boolean isRootAvailable() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
