/*
 * Three no-argument callbacks reporting success, failure or an empty result.
 */
package com.nhn.android.nstore.common.ui;

public interface AppInfoCallBack {
	public void success();
	public void fail();
	public void empty();
}
