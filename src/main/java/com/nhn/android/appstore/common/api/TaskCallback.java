/*
 * Callback with no arguments that signals a task succeeded or failed.
 */
package com.nhn.android.appstore.common.api;

public interface TaskCallback {
	 void onSuccessed();
	 void onFailed();
	}
