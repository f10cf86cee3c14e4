/*
 * Runnable that, when run, reports a "pause" state for the activity it was given through
 * NLoginGlobalAppActiveCheckActivity.notifyAppState.
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.ui.NLoginGlobalAppActiveCheckActivity;

public class AppActiveCheckRunnable implements Runnable {

	final NLoginGlobalAppActiveCheckActivity activity;

	public AppActiveCheckRunnable(NLoginGlobalAppActiveCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		NLoginGlobalAppActiveCheckActivity.notifyAppState(this.activity, "pause");
	}

}
