/*
 * Handles each drained batch by writing a single info-level line through NLogger.
 */
package com.nhn.android.log.report;

import com.nhn.android.log.NLogger;

import java.util.List;

public class FileLogBatchHandler implements LogBatchHandler {

	private static final String TAG = "appstore/FileLogBatchHandler";

	@Override
	public void handle(List<LogMessage> logMessages) {
		NLogger.i(TAG, "로그를 파일로 떨굽니다.");
	}
}
