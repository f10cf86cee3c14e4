package com.nhn.android.appstore.common.util;

/**
 * 생성된 때부터 흐른 시간을 잰다.
 */
public class StopWatch {

	private final long startNanos;

	public StopWatch() {
		startNanos = System.nanoTime();
	}

	/**
	 * Milliseconds since construction, with the fraction kept.
	 */
	public double getTotalTimeMillis() {
		return (System.nanoTime() - startNanos) / 1000000.0d;
	}
}
