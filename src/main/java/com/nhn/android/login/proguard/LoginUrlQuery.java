/*
 * Builds login-related request URLs by filling a query map and turning it into a query string with
 * the inherited toQueryString. The login-check and secret-id-list builders add the "?" themselves.
 * The SSL-login builder appends the query directly to the caller's url, and the logout address
 * already ends in "?". Before building the SSL-login URL, the password is encrypted with the RSA
 * key values; if that fails, the stored keys are reset through KeyManager and null is returned.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.text.TextUtils;

import com.nhn.android.login.logger.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginUrlQuery extends QueryBuilderBase {
	private final String loginCheckUrl = "https://nid.naver.com/login/login.check.nhn";
	private final String secretIdListUrl = "https://nid.naver.com/login/ext/getSecretIDList.nhn";
	private final Context context;

	public LoginUrlQuery(final Context context) {
		this.context = context;
	}

	public String buildLoginCheckUrl(long lastReqTimestamp, long nowTimestamp, String refreshReason) {

		// LinkedHashMap keeps insertion order, so the query reads level, svc, the two timestamps,
		// then refresh_reason if present.
		Map<String, String> queryMap = new LinkedHashMap<String, String>();
		queryMap.put("level", "1");
		queryMap.put("svc", LoginConfig.serviceName);
		queryMap.put("last_req_timestamp", String.valueOf(lastReqTimestamp));
		queryMap.put("now_timestamp", String.valueOf(nowTimestamp));
		// A null or empty reason leaves the parameter out.
		if (!TextUtils.isEmpty(refreshReason)) {
			queryMap.put("refresh_reason", refreshReason);
		}

		StringBuilder sb = new StringBuilder();
		sb.append(this.loginCheckUrl);
		sb.append("?");
		sb.append(toQueryString(queryMap));
		return sb.toString();
	}

	public String buildSslLoginUrl(RsaKeyParams rsaKey, String url, String id,
								   String pw, boolean makeLoginStatus, String ca, String cs,
								   String svctype, String topUrl, String svc,
								   String otpValue, String appId, String locale) {

		StringBuilder result = new StringBuilder();
		// A HashMap does not keep a fixed order, so the order of parameters in this URL is not
		// predictable.
		Map<String, String> queryMap = new HashMap<String, String>();

		if (LoginConfig.verboseLogging) {
			Logger.debugLog("SSLLoginQuery", "get otpValue : ****");
		}

		PasswordEncryptor encryptor = new PasswordEncryptor();
		// rsaKey must not be null; the modulus is lowercased before it is used for encryption.
		PasswordEncryptor.EncryptResult encryptResult = encryptor.encrypt(rsaKey.getOauthNonce(), id, pw, rsaKey.getModulus().toLowerCase(), rsaKey.getExponent());
		if (encryptResult.status != PasswordEncryptor.EncryptStatus.ENCRYPT_SUCCESS) {
			KeyManager mKeyMgr = new KeyManager(context);
			mKeyMgr.reset();
			// Callers must check for null, because no URL is built after a failed encryption.
			return null;
		}
		else {
			if (encryptResult.status == PasswordEncryptor.EncryptStatus.ENCRYPT_SUCCESS) {
				String encPassword = encryptResult.encryptedValue;

				queryMap.put("encpw", encPassword);
				queryMap.put("encnm", rsaKey.getKeyName());
				queryMap.put("enctp", "2");

				// svctype is always added, while ca, cs, svc, otp and app_id are added only when
				// they are non-null and non-empty.
				queryMap.put("svctype", svctype);
				queryMap.put("smart_LEVEL", "-1");
				queryMap.put("requireinfo", "url");
				if(ca != null && ca.length() > 0)
					queryMap.put("ca", ca);
				if(cs != null && cs.length() > 0)
					queryMap.put("cs", cs);
				if(svc != null && svc.length() > 0)
					queryMap.put("svc", svc);
				if(otpValue != null && otpValue.length() > 0)
					queryMap.put("otp", otpValue);
				queryMap.put("version", "2.2");

				if (makeLoginStatus) {
					queryMap.put("nvlong", "on");
				}

				// Locales starting with "ko", such as "ko" or "ko_KR", leave out the locale
				// parameter; a null locale throws NullPointerException.
				if (!locale.startsWith("ko")) {
					queryMap.put("locale", locale);
				}

				if(appId != null && appId.length() > 0)
					queryMap.put("app_id", appId);

				// No "?" is added between url and the query, so url must already end where the
				// query begins.
				result.append(String.format("%s%s", url, toQueryString(queryMap)));
				if (LoginConfig.verboseLogging) {
					// Only the base url is logged, not the query that holds encpw.
					Logger.debugLog("SSLLoginQuery", "uri => " + url);
				}
			}
		}

		return result.toString();
	}

	public String buildLogoutUrl(final String svctype, final StatisticsInfo info)
	{
		String logoutUri = "https://nid.naver.com/nidlogin.logout?";

		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("svctype", svctype);
		// statistics is added only when info is non-null and its statistics string is non-empty.
		if (info != null && !TextUtils.isEmpty(info.getStatistics()))
		{
			queryMap.put("statistics", info.getStatistics());
		}

		return String.format("%s%s", logoutUri, toQueryString(queryMap));
	}

	public String buildSecretIdListUrl(List<String> idList) {
		Map<String, String> queryMap = new HashMap<String, String>();
		// For example, ["a", "b"] becomes "a,b", and an empty list gives an empty idlist value.
		String idlist = TextUtils.join(",", idList);

		queryMap.put("idlist", idlist);

		StringBuilder sb = new StringBuilder();
		sb.append(this.secretIdListUrl);
		sb.append("?");
		sb.append(toQueryString(queryMap));

		return sb.toString();
	}
}
