/*
 * Receives a scroll change as two ints, l and t.
 */
package com.nhn.android.nstore.main.endpage.lib;

public interface OnScrollChangedCallback {
	public void onScroll(int l, int t);
}
