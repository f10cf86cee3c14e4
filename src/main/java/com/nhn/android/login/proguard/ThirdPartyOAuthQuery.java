/*
 * Builds a signed third-party OAuth request URL. Parameters are put into a LinkedHashMap in a
 * fixed order, and that query string is signed with the consumer and token secrets through the
 * inherited sign. The signature is then added as oauth_signature, and the final query is built and
 * appended to the fixed endpoint.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.logger.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThirdPartyOAuthQuery extends OtpRequestBuilder {

	public ThirdPartyOAuthQuery(Context context) {
		super(context);
	}

	public String buildRequestUrl(String consumerKey, String consumerSecret, String token, String tokenSecret,
								  String svcString, String appId, String locale, String timestamp, OAuthParams oAuthParams) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Keys are inserted in alphabetical order, and LinkedHashMap keeps that order, so the base
		// string that gets signed lists its parameters sorted.
		Map<String, String> queryMap = new LinkedHashMap<String, String>();

		if(LoginConfig.verboseLogging) {
			Logger.debugLog("ThirdPartyLoginQuery", "consumerKey:" + consumerKey);
			Logger.debugLog("ThirdPartyLoginQuery", "consumerSecret:****");
			Logger.debugLog("ThirdPartyLoginQuery", "token:****");
			Logger.debugLog("ThirdPartyLoginQuery", "tokenSecret:****");
			Logger.debugLog("ThirdPartyLoginQuery", "svcString:" + svcString);
			Logger.debugLog("ThirdPartyLoginQuery", "appId:" + appId);
		}

		queryMap.put("app_id", appId);
		queryMap.put("ext_oauth_consumer_key", oAuthParams.getConsumerKey());
		queryMap.put("ext_oauth_nonce", oAuthParams.getNonce());
		// Only the external signature and the token go through encode; the other values are used
		// as given.
		queryMap.put("ext_oauth_signature", encode(oAuthParams.getSignature()));
		queryMap.put("ext_oauth_timestamp", oAuthParams.getTimestamp());

		// Korean locales leave out the locale parameter; a null locale throws
		// NullPointerException.
		if (!locale.startsWith("ko")) {
			queryMap.put("locale", locale);
		}

		queryMap.put("mode", "req_x3rd");
		queryMap.put("oauth_consumer_key", consumerKey);
		// Each call adds a new nonce from generateNonce(20), so two URLs built from the same
		// inputs differ.
		queryMap.put("oauth_nonce", generateNonce(20));
		queryMap.put("oauth_signature_method", "HMAC_SHA1");
		queryMap.put("oauth_timestamp", timestamp);
		queryMap.put("oauth_token", encode(token));
		queryMap.put("oauth_version", "1.0");
		queryMap.put("svc", LoginConfig.serviceName);

		// The base string is taken before oauth_signature is added, so the signature is not part
		// of what it signs.
		String baseString = toQueryString(queryMap);
		queryMap.put("oauth_signature", sign(baseString, consumerSecret, tokenSecret));

		sb.append("https://nid.naver.com/naver.oauth").append("?").append(toQueryString(queryMap));

		return sb.toString();
	}

}
