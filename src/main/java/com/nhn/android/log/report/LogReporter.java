/*
 * Starts background log reporting when its eager singleton is first touched: a single-thread
 * scheduler runs one shared LogQueueReceiver 100 ms later and then every 5 seconds, while put
 * feeds messages into LogCacheQueue for it to drain.
 */
package com.nhn.android.log.report;

import com.nhn.android.log.NLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LogReporter {

	private static final String TAG = "appstore/LogReporter";

	private static final long INITIAL_DELAY = 100L;
	private static final long PERIOD = 5 * 1000L;
	private static final TimeUnit SCHEDULE_DELAY_TIMEUNIT = TimeUnit.MILLISECONDS;
	
	private static final LogReporter instance = new LogReporter();
	
	private ScheduledExecutorService logQueueReceiverThreadExecutor;
	
	public static LogReporter getInstance() {
		return LogReporter.instance;
	}

	private LogReporter() {
		NLogger.d(TAG, "log reporter start");
		logQueueReceiverThreadExecutor = Executors.newScheduledThreadPool(1);
		// Fixed-rate runs of one task never overlap, so the receiver's reused list is touched by
		// only one run at a time.
		logQueueReceiverThreadExecutor.scheduleAtFixedRate(
				new LogQueueReceiver(LogCacheQueue.getInstance().getQueue()),
				INITIAL_DELAY, PERIOD, SCHEDULE_DELAY_TIMEUNIT);
	}

	/**
	 * 로그 메시지를 LogCacheQueue에 삽입한다.
	 * 큐에 담긴 로그 메시지들은 LogQueueReceiver가 주기적으로 꺼내서 처리한다.
	 * 
	 * @param message 삽입할 로그 메시지
	 */
	public void put(LogMessage message) {
		NLogger.v(TAG, "put the message : " + message.getMessage());
		LogCacheQueue.getInstance().offer(message);
	}
}
