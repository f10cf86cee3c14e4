/*
 * Sorts URLs loaded in a login WebView and acts on some of them. isLoginURL classifies a URL by
 * the part before any query or fragment as login, login-screen-only, logout or none. processURL
 * turns that code into finishing the Activity, opening the login Activity, or a non-blocking
 * logout. isFinalUrl and isAuthFinalForXML test for pages that end a login flow, and
 * processExtensionUrl hands mailto and tel links to other apps.
 */
package com.nhn.android.login.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.proguard.LoginConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class NLoginGlobalWebViewPlugIn {
	public static final String FINAL_URL = "http://nid.naver.com/com.nhn.login_global/inweb/finish";
	/**
	 * The same address as FINAL_URL, percent-encoded so it can sit inside a query parameter.
	 */
	public static final String ENCODED_FINAL_URL = "http%3A%2F%2Fnid.naver.com%2Fcom.nhn.login_global%2Finweb%2Ffinish";

	/**
	 * These suffixes start at the scheme separator, so contains matches both http and https forms.
	 */
	private String loginUrlSuffix = "://nid.naver.com/nidlogin.login";
	private String remoteLoginUrlSuffix = "://nid.naver.com/nidlogin.remote";
	private String logoutUrlSuffix = "://nid.naver.com/nidlogin.logout";
	
	private Context context = null;

	/**
	 * Pattern.matches must match the whole URL, so a fragment or any extra path after the login
	 * path makes the test fail.
	 */
	String loginUrlPattern = "https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?";
	String oauthUrlPattern = "https?://([^/]*\\.)?nid.naver.com/naver.oauth(\\?.*)?";
	String logoutUrlPattern = "https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?";
	
	public NLoginGlobalWebViewPlugIn(Context context) {
		this.context = context;
	}
	
	private boolean matchesLoginUrl(String url){
	    return Pattern.matches(loginUrlPattern, url);
	}
	
	private boolean matchesOauthUrl(String url){
	    return Pattern.matches(oauthUrlPattern, url);
	}

	public boolean isAuthFinalForXML(String url) {
		return matchesLoginUrl(url) || matchesOauthUrl(url);
	}
	
	// 로그인이 끝나고 페이지 이동되어 로드된 url이 마지막 url인 경우 true
	public boolean isFinalUrl(String url) {
		try {
			// Case is ignored throughout; if the charset is unsupported, encode throws and the
			// method returns false.
			return (url.equalsIgnoreCase(FINAL_URL) ||
					url.equalsIgnoreCase("http://m.naver.com/") ||
					url.equalsIgnoreCase("https://m.naver.com/") ||
					url.equalsIgnoreCase("http://m.naver.com") ||
					url.equalsIgnoreCase("https://m.naver.com") ||
					url.toLowerCase().startsWith("https://nid.naver.com/nidlogin.login?svctype=262144&url=") ||
					url.equalsIgnoreCase("https://nid.naver.com/nidlogin.login?svctype=262144&url=" + URLEncoder.encode("http://m.naver.com", LoginConfig.charsetName)) ||
					url.equalsIgnoreCase("https://nid.naver.com/nidlogin.login?svctype=262144&url=http://m.naver.com"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return false;
	}

	// 1: login URL, 2: login URL that only opens the login screen, 3: logout URL, 0: none of these
	public int isLoginURL(String url){
		int result = 0;
		// With limit 2, only the first ? or # splits the URL, so the login path followed by a
		// query gives just the path, and the suffix checks never see query text.
		String address = url.split("[?#]", 2)[0];

		if(address.contains(loginUrlSuffix)){
			// This test uses the full URL, query included, to mark one particular login query as
			// screen-only (2) instead of a real login (1).
			if(url.startsWith("https://nid.naver.com/nidlogin.login?mode=number&svctype=262144&locale=en_US")) {
				result = 2;
			} else {
				result = 1;
			}
		} else if(address.contains(remoteLoginUrlSuffix)) {
			result = 2;
		} else if(address.contains(logoutUrlSuffix)){
			result = 3;
		}

		return result;
	}

	public boolean processExtensionUrl(Activity activity, String url) {
		boolean isExtensionUrl = true;
		if (url.startsWith("mailto:")) {
			activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
		} else if (url.startsWith("tel:")) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else {
			isExtensionUrl = false;
		}
		return isExtensionUrl;
	}

	/**
	 * Acts only when uiUpdateCapable is false and returns true when it handled the URL; otherwise
	 * it returns false and leaves the load to the caller.
	 */
	public boolean processURL(boolean uiUpdateCapable, WebView webview, String url, Object object) {
		if (!uiUpdateCapable) {
			if(isLoginURL(url) == 1){
				String callingActivity = "";
		        try {
		        	// getCallingActivity is null when the Activity was not started for a result;
		        	// the exception is swallowed and the empty name leads to starting the login
		        	// Activity.
		        	callingActivity = ((Activity)context).getCallingActivity().getClassName();
		        }
		        catch (Exception e) {}
		        
		        if (callingActivity.endsWith("OAuthLoginAddSimpleIdActivity") || 
		        	callingActivity.endsWith("OAuthLoginAddSimpleIdActivity") || 
		        	callingActivity.endsWith("NLoginGlobalNormalSignInActivity") ||
		        	callingActivity.endsWith("NLoginGlobalSimpleSignInActivity") ||
		        	callingActivity.endsWith("NLoginGlobalSimpleIdAddActivity") ||
		        	callingActivity.endsWith("NLoginGlobalSimpleIdManagingActivity")) {
		        	((Activity)context).finish();
		        } else {
		        	NLoginManager.startLoginActivityForResult((Activity)context, 0, true);
		        }
		        return true;
			} else if(isLoginURL(url) == 2){
				// Code 2 shows a not-supported toast and then opens the login screen without the
				// extra flag used for code 1.
				Toast.makeText(context, R.string.nloginglobal_signin_not_support_otn, Toast.LENGTH_LONG).show();
				NLoginManager.startLoginActivityForResult((Activity)context, 0);
				return true;
			} else if(isLoginURL (url) == 3) { //로그아웃 값을 처리하기 위한 부분
				// object must be a LogoutEventCallBack, otherwise the cast throws; context must be
				// an Activity.
				NLoginManager.nonBlockingLogout((Activity)context, true, (LogoutEventCallBack) object);
				return true;
			}
		}

		return false;
	}
	
}
