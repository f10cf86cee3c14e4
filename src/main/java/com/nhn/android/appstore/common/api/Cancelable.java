package com.nhn.android.appstore.common.api;

/**
 * ApiRun implements this interface and cancels with true whatever is passed.
 */
public interface Cancelable {
	/**
	 * api run 을 취소한다.
	 * 
	 * @param interrupted
	 */
	public void cancel(boolean interrupted);
}
