/*
 * Lets a view accept a callback for its scroll changes.
 */
package com.nhn.android.nstore.main.endpage.lib;

public interface ObservableScrollable {
	public void setOnScrollChangedCallback(OnScrollChangedCallback callback);
}
