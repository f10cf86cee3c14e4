/*
 * Picks, once per process, a way to configure WebView scrollbars by API level: from level 5 up,
 * scrollbars overlay the content and fade out, while below it setScrollbar leaves the view
 * untouched.
 */
package com.nhn.android.inappwebview;

import android.os.Build;
import android.webkit.WebView;

public abstract class ScrollbarAbs {
	
	static ScrollbarAbs mInstance = null;

	
	/**
	 * The first call's API check fixes the instance returned by every later call.
	 */
	public static ScrollbarAbs getInstance() {
		if (mInstance == null) {
			if (Build.VERSION.SDK_INT >= 5) {
				mInstance = new NewScrollbar();
			} else {
				mInstance = new OldScrollbar();
			}
		}
		
		return mInstance;
	}
	
	public abstract void setScrollbar(WebView v);
	
	static class OldScrollbar extends ScrollbarAbs {
		public void setScrollbar(WebView v) {
			
		}
	}
	
	static class NewScrollbar extends ScrollbarAbs {
		public void setScrollbar(WebView v) {
			v.setVerticalScrollbarOverlay(true);
			v.setScrollbarFadingEnabled(true);
		}
	}
}
