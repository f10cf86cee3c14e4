/*
 * Counts the attempts for one request against a total try limit and holds the wait between
 * retries. ApiRun calls triedOnce() on every attempt and retries while getRemainTryCount() is
 * positive. The counter is never reset.
 */
package com.nhn.android.appstore.common.api;

public class TryPolicy {

	private static final int DEFAULT_RETRY_INTERVAL_MILLI = 2000;
	private static final int DEFAULT_RETRY_COUNT = 3;

	/**
	 * @param tryCount : 총 시도 회수
	 * @param retryIntervalMillisecs : 재시도 시 timeout 간격 (millisecs)
	 */
	public void setTry(int tryCount, int retryIntervalMillisecs) {
		this.tryCount = tryCount;
		this.retryIntervalMillisecs = retryIntervalMillisecs;
	}
	
	public void triedOnce() {
		triedCount++;
	}
	
	public int getRemainTryCount() {
		return tryCount - triedCount;
	}
	
	public int getTryCount() {
		return tryCount;
	}
	
	public long getRetryIntervalMillisecs() {
		return retryIntervalMillisecs;
	}
	
	public int getTriedCount() {
		return triedCount;
	}

	/**
	 * A bare instance allows a single try with a zero interval, so it never retries.
	 */
	private int tryCount = 1;
	private int triedCount = 0;
	private long retryIntervalMillisecs;


	//정적 생성자
	public static TryPolicy getDefault() {
		TryPolicy retry = new TryPolicy();
		// Defaults to three tries in total, spaced 2000 ms apart.
		retry.setTry(DEFAULT_RETRY_COUNT, DEFAULT_RETRY_INTERVAL_MILLI);
		return retry;
	}
	public static TryPolicy getInstance(int retryCount, int retryInterval) {
		TryPolicy retry = new TryPolicy();
		retry.setTry(retryCount, retryInterval);
		return retry;
	}
	
}
