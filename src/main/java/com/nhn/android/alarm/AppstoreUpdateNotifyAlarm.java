/*
 * Holds nothing but a private log tag and has no methods.
 */
package com.nhn.android.alarm;

public class AppstoreUpdateNotifyAlarm {

	private static final String TAG = "appstore/AppstoreUpdateNotifyAlarm";

}
