package com.nhn.android.apptoolkit;

public interface AppCoreRunnable {

	/**
	 * 동기로 처리되어야 하는 함수 이다.
	 */
	public boolean sendEvent(AppEvent event);
	
}
