package com.nhn.android.inappwebview;

import android.net.Uri;

import com.nhn.android.navernotice.WebViewUrlFilter;

/**
 * Static tests on URLs seen by the in-app web views. The login and logout patterns are the ones
 * WebViewUrlFilter already holds, so both web view families agree on them.
 */
public class UrlHelper {

	/** Query parameter of a login URL that names the page to show after login. */
	static final String LOGIN_TARGET_PARAMETER = "url";

	static final String[] MARKET_WEB_HOSTS = { "market.android.com", "play.google.com" };

	/** Schemes that are sent with ACTION_SENDTO. */
	static final String[] MESSAGE_SCHEMES = { "sms:", "smsto:", "mms:", "mmsto:" };

	/** Schemes that need a phone: calls and messages. */
	static final String[] PHONE_SCHEMES = { "tel:", "sms:", "smsto:", "mms:", "mmsto:" };

	/**
	 * The whole URL must match, over http or https, with an optional query.
	 */
	public static boolean isNaverLogin(String url) {
		return WebViewUrlFilter.isNaverLogin(url);
	}

	public static boolean isNaverLogout(String url) {
		return WebViewUrlFilter.isNaverLogout(url);
	}

	/**
	 * The page the login URL returns to, decoded from its "url" parameter, or null when the URL
	 * names none. For example "...login?url=http%3A%2F%2Fa.b%2Fc" gives "http://a.b/c".
	 */
	public static String getNaverLoginTargetPage(String url) {
		return Uri.parse(url).getQueryParameter(LOGIN_TARGET_PARAMETER);
	}

	/**
	 * True for http or https pages of the Android market web site, e.g.
	 * "https://play.google.com/store/apps/details?id=x". The scheme and host are compared without
	 * case.
	 */
	public static boolean isMarketWeb(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		scheme = scheme.toLowerCase();
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return false;
		}
		host = host.toLowerCase();
		for (String marketHost : MARKET_WEB_HOSTS) {
			if (host.equals(marketHost)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for sms and mms URLs. Callers pass the URL in lower case.
	 */
	public static boolean isPhoneMessage(String url) {
		return startsWithAny(url, MESSAGE_SCHEMES);
	}

	/**
	 * True for URLs that only a phone can handle: tel, sms and mms. Callers pass the URL in lower
	 * case.
	 */
	public static boolean isPhoneRelatedUrl(String url) {
		return startsWithAny(url, PHONE_SCHEMES);
	}

	private static boolean startsWithAny(String url, String[] prefixes) {
		for (String prefix : prefixes) {
			if (url.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
