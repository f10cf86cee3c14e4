/*
 * Callback contract for a host observing page loads: URL override decisions, market links, load
 * errors, page start and finish, history updates and file-chooser requests.
 */
package com.nhn.android.inappwebview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface InAppWebViewClientListener {
	boolean shouldOverrideUrlLoading(WebView view, String url);
	void onMarketUrl(WebView view, String str);
	void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl);
	void onPageStarted(WebView view, String url, Bitmap favicon);
	void onPageFinished(WebView view, String url);
	void doUpdateVisitedHistory (WebView view, String url, boolean isReload);
	void onFileChooser();
}
