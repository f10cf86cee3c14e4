/*
 * Accumulates log messages in insertion order; getAll returns the backing list itself, so later
 * puts show through it.
 */
package com.nhn.android.log.report;

import java.util.ArrayList;
import java.util.List;

public class LogBatchMessage {

	private List<LogMessage> logMessages;
	
	public LogBatchMessage() {
		logMessages = new ArrayList<LogMessage>();
	}
	
	public void put(LogMessage m) {
		logMessages.add(m);
	}
	
	public List<LogMessage> getAll() {
		return logMessages;
	}
}
