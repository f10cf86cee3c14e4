/*
 * Periodic task that drains the messages queued so far into a reused list and passes them as one
 * batch to a file batch handler.
 */
package com.nhn.android.log.report;

import android.util.Log;

import com.nhn.android.log.NLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class LogQueueReceiver implements Runnable {

	private static final String TAG = "appstore/LogQueueReceiver";

	private LogBatchHandler logBatchHandler;
	private List<LogMessage> logMessages;
	
	private BlockingQueue<LogMessage> logQueue;
	
	public LogQueueReceiver(BlockingQueue<LogMessage> queue) {
		logBatchHandler = new FileLogBatchHandler(); // 파일 로깅 핸들러로 고정
		logMessages = new ArrayList<LogMessage>();
		logQueue = queue;
	}
		
	@Override
	public void run() {
		NLogger.i(TAG, "[LOG_REPORT] start log reporting...");
		
		// The size is read once, so messages arriving mid-drain wait for the next run and a run
		// cannot loop indefinitely.
		int queueSize = logQueue.size();
		if (queueSize == 0) {
			NLogger.d(TAG, "[LOG_REPORT] 전송할 로그 메시지가 없습니다..");
			return;
		}
		
		for (int i = 0; i < queueSize; ++i) {
			LogMessage m = logQueue.poll();
			if (m == null) {
				Log.w(TAG, "[LOG_REPORT] 전달된 로그 메시지가 null 입니다. 확인이 필요합니다.");
				break;
			}
			NLogger.v(TAG, "[LOG_REPORT] 저장된 로그 메시지를 처리합니다..");
			logMessages.add(m);
		}
		
		handleLogMessage();
	}
	
	private void handleLogMessage() {
		logBatchHandler.handle(logMessages);
		// The same list is reused on every run and cleared right after handling, so a handler must
		// copy anything it keeps.
		logMessages.clear();
	}
}
