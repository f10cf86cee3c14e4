/*
 * Static logging facade: each method checks its level against LogConfig's configured level and
 * forwards the arguments to the configured template only when its priority is at least that level.
 */
package com.nhn.android.log;

public class NLogger {

	private static LogConfig config = LogConfig.getInstance();

	public static void v(final String tag, final String msg) {
		if (LogLevel.VERBOSE.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().v(tag, msg);
		}
	}

	public static void d(final String tag, final String msg) {
		if (LogLevel.DEBUG.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().d(tag, msg);
		}
	}

	public static void i(final String tag, final String msg) {
		if (LogLevel.INFO.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().i(tag, msg);
		}
	}

	public static void w(final String tag, final String msg) {
		if (LogLevel.WARN.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().w(tag, msg);
		}
	}

	public static void e(final String tag, final String msg) {
		// e and f test RELEASE, the highest priority, so they pass under every configured level;
		// with ERROR set, d is dropped (1 < 4) but e still logs.
		if (LogLevel.RELEASE.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().e(tag, msg);
		}
	}

	public static void e(final String tag, final String logMessage, final Throwable e) {
		if (LogLevel.RELEASE.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().e(tag, logMessage, e);
		}
	}
	
	public static void f(final String tag, final String title) {
		if (LogLevel.RELEASE.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().f(tag, title);
		}
	}
	
	public static void f(final String tag, final String title, final Throwable e) {
		if (LogLevel.RELEASE.isEqualsOrMore(config.getLevel())) {
			config.getTemplate().f(tag, title, e);
		}
	}
}
