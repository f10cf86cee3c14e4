/*
 * A WebViewClient that sends each navigation through login and logout detection, then a plug-in
 * chain, then an optional page-loading listener. init must be called first to fill the plug-in
 * list. When onPageStarted hands a login URL to the handler, it stops the load and sets a flag.
 * While that flag is set, shouldOverrideUrlLoading consumes login URLs without calling the handler
 * again, and onPageFinished clears the flag. HTTP auth requests go to a listener when one is set.
 * finish empties the plug-ins and drops every listener.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.inappwebview.listeners.OnFormSubmssionListener;
import com.nhn.android.inappwebview.listeners.OnHttpAuthRequestListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnVisitedHistoryListener;
import com.nhn.android.inappwebview.plugins.CustomUriPlugIn;
import com.nhn.android.inappwebview.plugins.IgnoreCasePlugIn;
import com.nhn.android.inappwebview.plugins.KnownUriPlugIn;
import com.nhn.android.inappwebview.plugins.NaverRedirectPlugIn;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.common.WebViewUrlUtils;

import java.util.Iterator;
import java.util.Vector;

public class InAppBaseWebViewClient extends WebViewClient {

	private static final String TAG = "appstore/InAppBaseWebViewClient";
	
	/**
	 * Checked in insertion order: custom URIs, known URIs, ignore-case, then the redirect plug-in.
	 */
	Vector<WebServicePlugin> mPlugInList = new Vector<WebServicePlugin>();

	public OnNaverLoginRequestHandler mLoginRequestHandler = null;

	public OnPageLoadingListener mPageLoadingListener = null;

	public OnFormSubmssionListener mUrlControlListener = null;

	public OnHttpAuthRequestListener mHttpAuthRequestListener = null;

	public OnVisitedHistoryListener mVisitedHistoryListener = null;

	com.nhn.android.inappwebview.plugins.InAppFileUploader mAppFileUploader = null;

	/**
	 * The uploader is created here and released in finish.
	 */
	public InAppBaseWebViewClient(Activity activity) {
		mAppFileUploader = new com.nhn.android.inappwebview.plugins.InAppFileUploader(activity);
	}

	public void init(WebServicePlugin.IWebServicePlugin parent) {
		initPlugIns(parent);
	}

	private void initPlugIns(WebServicePlugin.IWebServicePlugin parent) {
		mPlugInList.add(new CustomUriPlugIn(parent));
		mPlugInList.add(new KnownUriPlugIn(parent));
		mPlugInList.add(new IgnoreCasePlugIn());
		mPlugInList.add(new NaverRedirectPlugIn());
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		NLogger.v(TAG, "shouldOverrideUrlLoading url : " + url);
		
		// Starts true, so a login URL that is already being handled is reported as consumed.
		boolean result = true;
		
		// The test is index > 0, so it matches the host only after a scheme prefix: at index 7 in
		// an http URL it matches, and a URL beginning with the host does not.
		if (url.indexOf(InAppBaseWebViewActivity.SEARCH_CC) > 0) {
			// cc.naver.com으로 가는 경우에는 직접 로딩되어야 하므로
			// 처리하지 않는다.
			return false;
		}
		
		if (mIsProcessNaverLoginByPageStarted && UrlHelper.isNaverLogin(url)) {
			// login already handled in onPageStarted; consume the URL
		} else if (!processNaverLoginUrl(url)) {
			StringBuffer urlBuffer = new StringBuffer(url);
			// If no plug-in consumes the URL, the listener decides, and it gets the URL after
			// replaceFromWebToInapp has converted it.
			result = processUrl(view, urlBuffer);

			if (!result && mPageLoadingListener != null) {
				result = mPageLoadingListener.shouldOverrideUrlLoading(view,
						WebViewUrlUtils.replaceFromWebToInapp(url));
			}
		}

		return result;
	}

	private boolean mIsProcessNaverLoginByPageStarted = false;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.indexOf(InAppBaseWebViewActivity.SEARCH_CC) > 0) {
			// cc.naver.com으로 가는 경우에는 직접 로딩되어야 하므로
			// 처리하지 않는다.
			return;
		}

		super.onPageStarted(view, url, favicon);
		// When a login URL is recognised here, the load is stopped and the listener never receives
		// onPageStarted for it.
		if (processNaverLoginUrl(url)) {
			view.stopLoading();
			mIsProcessNaverLoginByPageStarted = true;
		} else {
			if (mPageLoadingListener != null) {
				mPageLoadingListener.onPageStarted(view, url, favicon);
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (mPageLoadingListener != null) {
			mPageLoadingListener.onPageFinished(view, url);
		}
		// Failures during the cookie sync are swallowed. The flag is reset afterwards, so the next
		// login navigation reaches the handler again.
		try {
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
		mIsProcessNaverLoginByPageStarted = false;
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);

		if (mVisitedHistoryListener != null) {
			mVisitedHistoryListener.doUpdateVisitedHistory(view, url, isReload);
		}

		// Only logs that no back history is left; nothing else changes.
		if (!view.canGoBack()) {
			NLogger.d("WEBVIEW", "Back but no histoty");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		if (mPageLoadingListener != null) {
			mPageLoadingListener.onReceivedError(view, errorCode, description,
					failingUrl);
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(8)
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// reject pages with invalid certificates
		handler.cancel();
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		// When a listener is set it takes full charge of the handler, and the default handling is
		// skipped.
		if (mHttpAuthRequestListener != null) {
			mHttpAuthRequestListener.onReceivedHttpAuthRequest(view, handler,
					host, realm);
		} else {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	/**
	 * generic plug in 처리
	 * 
	 */
	boolean processUrl(WebView webView, StringBuffer url) {
		// Returns true at the first matching plug-in whose processURL succeeds. Unlike the
		// activity's version, it sets no reload flag and does not stop at the app-downloader
		// plug-in.
		String urlParam = url.toString();

		boolean result = false;
		for (Iterator iter = mPlugInList.iterator(); iter.hasNext();) {
			WebServicePlugin plugin = (WebServicePlugin) iter.next();
			if (!plugin.isMatchedURL(urlParam)) {
				continue;
			}
			result = plugin.processURL(webView, urlParam, null);
			if (result) {
				break;
			}
		}
		return result;
	}

	/**
	 * Returns false when no handler is set. Logout is checked before login. Only the primary login
	 * URL passes a target page; the second login pattern passes null.
	 */
	boolean processNaverLoginUrl(String url) {
		boolean processed = false;
		if (mLoginRequestHandler != null) {
			if (UrlHelper.isNaverLogout(url)) {
				processed = mLoginRequestHandler.onRequestLogout();
			} else if (UrlHelper.isNaverLogin(url)
					|| url.indexOf("me2day.net/account/login") > 0) {
				String temp = null;
				if (UrlHelper.isNaverLogin(url)) {
					temp = UrlHelper.getNaverLoginTargetPage(url);
				}
				processed = mLoginRequestHandler.onRequestLogin(temp);
			}
		}

		return processed;
	}

	/**
	 * After this call the login handler and listener are null and the plug-in list is empty, so
	 * shouldOverrideUrlLoading returns false for every URL except one that is already being
	 * handled as a login.
	 */
	public void finish() {
		mPlugInList.removeAllElements();
		mLoginRequestHandler = null;
		mPageLoadingListener = null;
		mUrlControlListener = null;
		mHttpAuthRequestListener = null;
		mVisitedHistoryListener = null;
		mAppFileUploader.finish();

		mIsProcessNaverLoginByPageStarted = false;
	}
}
