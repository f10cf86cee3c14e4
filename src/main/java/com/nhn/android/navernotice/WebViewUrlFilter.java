/*
 * Static URL tests for the sign-in and sign-out pages, which the notice WebView uses to pass those
 * links to a login handler. The class also provides a lazily created singleton that holds an
 * optional login filter.
 */
package com.nhn.android.navernotice;

import android.webkit.WebView;

import java.util.regex.Pattern;

public class WebViewUrlFilter {
	public static final int NAVERNOTICE_LOGIN_INTENT = 901;
	/**
	 * Pattern.matches needs the whole URL to match: http or https, any host prefix, the login path
	 * and an optional query. A URL with an extra path segment after the login path does not match.
	 */
	public static final String NAVER_LOGIN_URL_PATTERN = "https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?";
	public static final String NAVER_LOGOUT_URL_PATTERN = "https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?";

	static WebViewUrlFilter mInstance = null; 
	
	interface IUrlFilter {
		boolean onUrl(WebView view, String url);
		public void activityResult(int resultCode);
	}

	IUrlFilter mLoginUrlFilter = null;

	public static boolean isNaverLogin(String url) {
		return Pattern.matches(NAVER_LOGIN_URL_PATTERN, url);
	}
	
	public static boolean isNaverLogout(String url) {
		return Pattern.matches(NAVER_LOGOUT_URL_PATTERN, url);
	}
	
	public static WebViewUrlFilter getInstance() {
		if(mInstance == null) {
			mInstance = new WebViewUrlFilter();
		}
		return mInstance;
	}
	
	public boolean processUrl(String URL) {
		if(mLoginUrlFilter != null) {
		}	
		return false;
	}
	
	public void registerLoginFilter(IUrlFilter filter) {
		
	}
		
	public void unregisterLoginFilter(IUrlFilter filter) {
	}
}
