/*
 * Declares one callback, loadWebView, taking an app id string.
 */
package com.nhn.android.nstore.flick;

public interface ChildToParentCommand {
	public void loadWebView(String appId);
}
