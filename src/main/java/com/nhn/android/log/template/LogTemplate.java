package com.nhn.android.log.template;

/**
 * NLogger 가 로그를 내보내는 방식. f 는 반드시 보고해야 하는 치명적 로그이다.
 */
public interface LogTemplate {
	void v(String tag, String msg);

	void d(String tag, String msg);

	void i(String tag, String msg);

	void w(String tag, String msg);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable tr);

	void f(String tag, String msg);

	void f(String tag, String msg, Throwable tr);
}
