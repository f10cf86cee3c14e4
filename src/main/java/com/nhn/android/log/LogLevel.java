/*
 * Orders log levels by priority from VERBOSE 0 to RELEASE 5; NLogger compares each call's level
 * against the configured one.
 */
package com.nhn.android.log;

public enum LogLevel {

	VERBOSE(0),
	DEBUG(1),
	INFO(2),
	WARN(3),
	ERROR(4),
	RELEASE(5);
	
	int priority;

	LogLevel(int p) {
		priority = p;
	}
	
	public boolean isEqualsOrMore(LogLevel logLevel) {
		if (priority >= logLevel.priority) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Any unknown or null name maps to RELEASE.
	 */
	public static LogLevel of(String name) {
		try {
			return valueOf(name);
		} catch (Exception e) {
			return LogLevel.RELEASE;
		}
	}
}
