/*
 * Snapshots a thread's id and name and the JVM heap figures at construction, then renders them as
 * CRLF-separated text lines.
 */
package com.nhn.android.log;

public class LogDeviceInfo {

	private static final String CARRIAGE_RETURN = "\r\n";
	
	private long threadId;
	private String threadName;
	private long totalMemory;
	private long freeMemory;
	private long usedMemory;
	
	public LogDeviceInfo(Thread t) {
		threadId = t.getId();
		threadName = t.getName();
		totalMemory = Runtime.getRuntime().totalMemory();
		freeMemory = Runtime.getRuntime().freeMemory();
		usedMemory = totalMemory - freeMemory;
	}

	/**
	 * Output begins with a line break; thread 1 named main with 100 total and 40 free bytes gives
	 * "1/main" and "100 / 60 / 40".
	 */
	public String toBeautifiedMessage() {
		StringBuilder sb = new StringBuilder();
		sb.append(CARRIAGE_RETURN);
		sb.append("- Thread(Id/Name) : ").append(threadId).append("/").append(threadName)
				.append(CARRIAGE_RETURN);
		sb.append("- Memory(Total/Used/Free) : ").append(totalMemory).append(" / ")
				.append(usedMemory).append(" / ").append(freeMemory).append(CARRIAGE_RETURN);
		return sb.toString();
	}
}
