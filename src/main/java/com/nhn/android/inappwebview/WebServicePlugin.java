/*
 * Base class for URL-handling plugins whose methods all default to a neutral answer, so a subclass
 * overrides only what it needs. The defaults report no matching plugin code, the URL-filter
 * category, no match for URL, scheme or MIME type, and no processing. The IWebServicePlugin parent
 * supplies an Activity and a way to start activities for a result.
 */
package com.nhn.android.inappwebview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.nhn.android.inappwebview.ui.DialogManager;

public class WebServicePlugin {

	public static final int PLUGIN_NOT_MATCHED = -1;

	public static final int PLUGIN_ANDROID_MARKET = 1001;
	public static final int PLUGIN_CUSTOM_URI = 1002;
	public static final int PLUGIN_NAVER_CODE_CONTACT = 1003;
	public static final int PLUGIN_NAVER_CODE_MAP = 1004;
	public static final int PLUGIN_SEARCH_KEYWORD = 1005;
	public static final int PLUGIN_APP_DOWNLOADER = 1006;
	public static final int PLUGIN_IGNORE_CASE = 1007;
	public static final int PLUGIN_NAVER_HOME = 1008;
	public static final int PLUGIN_NAVER_REDIRECT = 1009;
	public static final int PLUGIN_TOOLBAR_FIX = 1010;
	public static final int PLUGIN_NAVER_ME = 1011;
	
	public static final int CATEGORY_URL_FILTER = 0;
	public static final int CATEGORY_SCHEME_FILTER = 1;
	/**
	 * The CATEGORY_ values are what getPlugInType reports; the base class reports the URL filter.
	 */
	public static final int CATEGORY_MIME_TYPE_FILTER = 2;
	
	protected IWebServicePlugin mParent = null;
	
	public static DialogManager mDialogManager = null;
	
	public interface IWebServicePlugin {
		Activity onGetActivity();
		public void startActivityForResultG(Intent i, int code);
	}
	
	/**
	 * Protected, so instances come only from subclasses or from this package.
	 */
	protected WebServicePlugin() {
		
	}
	public int getPlugInType() {
		return CATEGORY_URL_FILTER;
	}
	public int getPlugInCode() {
		return PLUGIN_NOT_MATCHED;
	}
	public boolean isMatchedURL(String url) {
		return false;
	}
	public boolean isMatchedScheme(String url) {
		return false;
	}
	public boolean isMatchedMIMEType(String mime) {
		return false;
	}
	
	/**
	 * The default returns false and leaves the WebView untouched.
	 */
	public boolean processURL(WebView w, String url, Object o) {
		return false;
	}
	public void execute(WebView w, String url, Object o) {
		
	}
	
	public class Filter {
		public String mURL;
	}
	
	
}
