/*
 * Receives each batch that LogQueueReceiver drains from the cache queue.
 */
package com.nhn.android.log.report;

import java.util.List;

public interface LogBatchHandler {
	void handle(List<LogMessage> logMessages);
}
