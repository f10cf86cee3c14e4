package com.nhn.android.log.template;

import android.util.Log;

/**
 * logcat 으로만 출력한다. f 는 error 로 남긴다.
 */
public class DefaultLogTemplate implements LogTemplate {

	@Override
	public void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	@Override
	public void f(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void f(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
