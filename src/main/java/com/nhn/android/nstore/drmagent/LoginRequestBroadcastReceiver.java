/*
 * Turns two broadcast actions into start and stop requests for AppLoginService, both using the
 * ACTION_AGENT_SERVICE action. REQUEST_LOGIN starts the service, LOGIN_RESULT stops it, and any
 * other action, including the test actions declared here, is ignored.
 */
package com.nhn.android.nstore.drmagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginRequestBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_RESTART = "com.nhn.android.appstore.AGENT_RESTART";
	public static final String ACTION_LOGIN_REQUEST_ACTION = "com.nhn.android.appstore.REQUEST_LOGIN";
	public static final String ACTION_LOGIN_RESULT = "com.nhn.android.appstore.LOGIN_RESULT";
	public static String ACTION_TEST_REVOKE_LICENSE = "com.nhn.android.appstore.test.REVOKE_LICENSE";
	public static String ACTION_TEST_CLEAR_LOGINCOOKIE = "com.nhn.android.appstore.test.CLEAR_LOGINCOOKIE";
	public static String ACTION_TEST_OVERWRITE_ID = "com.nhn.anroid.appstore.test.OVERWRITE_ID";
	public static final String ACTION_AGENT_SERVICE = "com.nhn.android.appstore.service";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ACTION_LOGIN_REQUEST_ACTION)) {
			Intent i = new Intent(context, AppLoginService.class);
			i.setAction(ACTION_AGENT_SERVICE);
			context.startService(i);
		} else if (action.equals(ACTION_LOGIN_RESULT)) {
			Intent i = new Intent(context, AppLoginService.class);
			i.setAction(ACTION_AGENT_SERVICE);
			context.stopService(i);
		}

	}
}
