package com.nhn.android.baseui;

import android.view.MenuItem;

/**
 * MenuItem의 선택을 clip처리하는 인터페이스
 * 
 */
public interface IContextMenuListener {
	/**
	 * Receives the selected context menu item; the result reports whether it was handled.
	 */
	boolean onContextMenuSelected(MenuItem item);
}
