package com.nhn.android.log.template;

/**
 * 아무 것도 출력하지 않는다 (로그를 끈 경우).
 */
public class EmptyLogTemplate implements LogTemplate {

	@Override
	public void v(String tag, String msg) {
	}

	@Override
	public void d(String tag, String msg) {
	}

	@Override
	public void i(String tag, String msg) {
	}

	@Override
	public void w(String tag, String msg) {
	}

	@Override
	public void e(String tag, String msg) {
	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
	}

	@Override
	public void f(String tag, String msg) {
	}

	@Override
	public void f(String tag, String msg, Throwable tr) {
	}
}
