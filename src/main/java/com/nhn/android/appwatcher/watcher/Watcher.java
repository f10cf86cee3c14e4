package com.nhn.android.appwatcher.watcher;

import android.content.Context;

/**
 * Base for the app watchers. Subclasses set mContext in their constructors.
 */
public abstract  class Watcher {

	protected Context mContext;
	/**
	 * Watcher Start Method 
	 */
	public abstract void start();
	/**
	 * Watcher Stop Method
	 */
	public abstract void stop();
	

}
