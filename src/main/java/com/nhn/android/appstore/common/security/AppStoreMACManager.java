package com.nhn.android.appstore.common.security;

import com.naver.api.security.HmacUtil;
import com.nhn.android.log.NLogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.Mac;

public class AppStoreMACManager {
	private static Mac mac;

	private static final String KEY_FILENAME = "/AppstoreAPIGatewayKey.properties"; // 암호화
																					// key
																					// 파일

	private static final String TAG = "apps-security";

	public static void initialize() throws AppStoreSecurityException {
		Properties properties = new Properties();
		String apikey = "";
		
		// getResourceAsStream returns null when the resource is absent, which is why the finally
		// block checks for null before closing.
		InputStream is = AppStoreMACManager.class.getResourceAsStream(KEY_FILENAME);
		
		try {
			properties.load(is);
			
			String obsApikey = (String) properties.get("appStoreApp");		
			// reverse returns null for null input, so a missing appStoreApp entry reaches getMac
			// as null.
			apikey = ObfuscationUtil.reverse(obsApikey);
			
			mac = HmacUtil.getMac(apikey);

		} catch (IOException e) {
			NLogger.e(TAG, "io 오류", e);
			throw new AppStoreSecurityException("key값을 가져오는 도중 io 오류가 발생하였습니다.", e);

		} catch (InvalidKeyException e) {
			NLogger.e(TAG, "key 오류", e);
			throw new AppStoreSecurityException("API Gateway의 key값이 올바르지 않습니다.", e);

		} catch (NoSuchAlgorithmException e) {
			NLogger.e(TAG, "MAC 알고리즘 오류", e);
			throw new AppStoreSecurityException("API Gateway의 althrithm이 올바르지 않습니다. algorithm : " + mac.getAlgorithm(),
					e);

		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static String getEncryptUrl(String url) throws AppStoreSecurityException {
		// The Mac is built lazily, so callers need not call initialize first; once set, the same
		// Mac is reused for every later URL.
		if (mac == null) {
			initialize();
		}

		try {
			return HmacUtil.makeEncryptUrl(mac, url);
		} catch (Exception e) {
			NLogger.e(TAG, "url을 encrypt하는 도중 오류가 발생하였습니다.", e);
			throw new AppStoreSecurityException("API Gateway의 url을 encrypt하는 도중 오류가 발생하였습니다. url" + url, e);
		}

	}
	
	/**
	 * 오류가 발생하면 인증문자열을 넣지 않고 진행한다.
	 * @param url
	 * @return String 
	 */
	public static String getEncryptUrlByDefault(String url) {
		// Any AppStoreSecurityException, including one from a failed initialize, leaves url as it
		// was passed in.
		try {
			url = getEncryptUrl(url);
		} catch (AppStoreSecurityException e) {
			// ignore : 인증문자열을 넣지 않고 그냥 진행한다.
		}
		return url;
	}
}
