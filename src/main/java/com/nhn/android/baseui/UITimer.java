/*
 * Runs a task repeatedly on the thread that created it, through its Handler: start posts this
 * object after a delay, and run calls the wrapped Runnable and reposts itself every mInterval
 * milliseconds while mCount allows.
 */
package com.nhn.android.baseui;

import android.os.Handler;

public class UITimer implements Runnable {
	Handler mHandler = new Handler();
	/**
	 * Negative repeats until stop, positive counts runs left, zero makes run do nothing.
	 */
	public int mCount = -1;
	int mInterval = 100;
	Runnable mRunnable = null;

	public UITimer() {
		mRunnable = null;
	}

	public UITimer(Runnable runnable) {
		mRunnable = runnable;
	}

	public void start(int delay) {
		mCount = 1;
		mHandler.postDelayed(this, delay);
	}

	/**
	 * Keeps mCount, so a new timer repeats forever but a stopped one (0) never runs.
	 */
	public void start(int delay, int interval) {
		mInterval = interval;
		mHandler.postDelayed(this, delay);
	}

	public void start(int delay, int interval, int count) {
		mInterval = interval;
		mCount = count;
		mHandler.postDelayed(this, delay);
	}

	/**
	 * Sets the count to zero and removes any already posted run.
	 */
	public void stop() {
		mCount = 0;
		mHandler.removeCallbacks(this);
	}

	public void run() {
		if (mCount > 0) {
			doTask();
			mCount--;
			if (mCount > 0)
				mHandler.postDelayed(this, mInterval);
		} else if (mCount < 0) {
			doTask();
			mHandler.postDelayed(this, mInterval);
		}
	}

	public void doTask() {
		if (mRunnable != null) {
			mRunnable.run();
		}
	}

	public int getRemainCount() {
		return mCount;
	}
}
