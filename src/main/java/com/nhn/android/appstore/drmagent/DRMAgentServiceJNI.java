/*
 * Declares one native method that takes a command string and returns a string.
 */
package com.nhn.android.appstore.drmagent;

class DRMAgentServiceJNI {
	// jni call
	public native String command(String strCommand);
}
