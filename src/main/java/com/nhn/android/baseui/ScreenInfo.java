package com.nhn.android.baseui;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 화면 크기와 밀도. 앱 시작 시 create() 로 한 번 채우며, dp/px 변환에 쓴다.
 */
public class ScreenInfo {
	public static int mWidth = 0;
	public static int mHeight = 0;
	public static float mDensity = 1.0f;

	private ScreenInfo() {
	}

	/**
	 * Stores the display size and density at start-up.
	 */
	public static void create(Application application) {
		DisplayMetrics metrics = application.getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
		mDensity = metrics.density;
	}

	public static int dp2px(float dp) {
		return (int) (dp * mDensity + 0.5f);
	}

	public static int px2dp(int px) {
		return (int) (px / mDensity + 0.5f);
	}

	/**
	 * The current width, which follows the orientation, unlike mWidth.
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
