/*
 * Queues a JavaScript call onto the home fragment's WebView so it runs on that view's UI thread. A
 * null fragment or WebView sends nothing, and inappNds is only written to the log.
 */
package com.nhn.android.nstore.stats;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.flick.NStoreHomeWebViewFragment;

public class InappNds {
	private static final String TAG = "InappNds";

	public static void sendNds(final NStoreHomeWebViewFragment currentWebViewFragment, final String inappNds) {
		if( currentWebViewFragment == null || currentWebViewFragment.mWebView == null ) 
			return;
		
		currentWebViewFragment.mWebView.post(new Runnable() {
			@Override
			public void run() {
				try {					                  
					currentWebViewFragment.mWebView.loadUrl("javascript:lcsDoByAppstoreApp()");
					NLogger.i(TAG, "sendNds, "+ inappNds);
				}
				catch(Exception e) {
					//정의 되지 않은 함수 호출시 예상치 못한 오류 방지를 위한 try/catch 처리)
				}
			}
		});
	}
}
