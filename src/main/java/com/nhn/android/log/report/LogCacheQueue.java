/*
 * Holds the single bounded queue of 100 messages between LogReporter, which offers messages, and
 * LogQueueReceiver, which drains them through getQueue.
 */
package com.nhn.android.log.report;

import com.nhn.android.log.NLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LogCacheQueue {

	private static final String TAG = "appstore/LogCacheQueue";

	private static final LogCacheQueue instance = new LogCacheQueue();
	
	// 참고 : 로그 큐가 가득찬 경우 offer는 false를 리턴하고 메시지는 버려진다.
	private static final int MAX_QUEUE_SIZE = 100;

	private BlockingQueue<LogMessage> logMessageQueue;
	
	/**
	 * 싱글톤 인스턴스 얻어오는 메소드.
	 * 
	 * @return 싱글톤 인스턴스
	 */
	public static LogCacheQueue getInstance() {
		return LogCacheQueue.instance;
	}
	
	private LogCacheQueue() {
		logMessageQueue = new ArrayBlockingQueue<LogMessage>(MAX_QUEUE_SIZE);
	}
	
	public BlockingQueue<LogMessage> getQueue() {
		return logMessageQueue;
	}
	
	public void offer(LogMessage logMessage) {
		// A non-blocking offer, so a logging caller never waits on a full queue; the outcome is
		// reported only at debug level.
		final boolean isSuccess = logMessageQueue.offer(logMessage);
		NLogger.d(TAG, "offer to cache : " + isSuccess);
	}
}
