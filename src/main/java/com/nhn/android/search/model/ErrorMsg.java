/*
 * User-facing Korean messages for network, audio, storage, unsupported-feature and location
 * failures, plus a helper that shows any message as a short toast. The fields are static but not
 * final, so other code can replace a message at runtime.
 */
package com.nhn.android.search.model;

import android.content.Context;
import android.widget.Toast;

public class ErrorMsg {
	public static String NETWORK_UNREACHABLE = "네트워크에 접속할 수 없습니다. 네트워크 상태를 확인해주세요.";
	public static String PREEMPTIED_AUDIO = "오디오 장치를 사용할 수 없습니다.";
	public static String NO_STORAGE = "외부 저장소(sdcard)를 사용할 수 없습니다.";
	public static String NOT_SUPPORTED_SERVICE = "해당 단말에서는 지원하지 않는 기능입니다.";
	public static String LOCATION_FAIL = "위치를 받아오지 못했습니다.";
	
	/**
	 * Shows the toast straight away with Toast.LENGTH_SHORT; like any Toast call it should run on
	 * a thread with a Looper, normally the UI thread.
	 */
	public static void Toast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
