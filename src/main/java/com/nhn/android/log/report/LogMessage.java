package com.nhn.android.log.report;

/**
 * LogReporter 로 보내는 로그 한 건.
 */
public class LogMessage {

	private final String message;

	public LogMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
