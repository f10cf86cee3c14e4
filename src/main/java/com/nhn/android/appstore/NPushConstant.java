/*
 * Shared static push state; mPushPlatform stays -1 until a platform is loaded or saved.
 */
package com.nhn.android.appstore;

public class NPushConstant {
	public static final int PUSHPLATFORM_INVALID = -1;

	public static String NNI_SERVICE_NAME = "appstore";
	public static int mPushPlatform = PUSHPLATFORM_INVALID;
	public static String mDeviceToken = null;
}
