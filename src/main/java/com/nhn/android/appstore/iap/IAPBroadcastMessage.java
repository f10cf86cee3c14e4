/*
 * Action strings for the login finished and login canceled broadcasts; IAPLoginActivity sends the
 * canceled one.
 */
package com.nhn.android.appstore.iap;

public class IAPBroadcastMessage {
	public static final String LOGIN_FINISH = "com.nhn.android.nid.login.finished";
	public static final String LOGIN_CANCELED = "com.nhn.android.appstore.iap.login.canceled";
}
