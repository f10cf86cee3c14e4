/*
 * Reports the app store client's install status and the user's profile data to remote statistics
 * endpoints. sendAppStatus posts a form body built by generateParams, which reads the stored
 * gender and birthday, derives an age with getUserAge, and joins device, login, version and
 * network values into one string sent through an HttpSession. sendDeleteStatus issues a GET
 * carrying only the hashed device ID. sendAppDeleteUser posts four literal form fields with the
 * Apache HTTP client and logs the start of the reply. getInstance lazily creates one shared
 * instance and returns it.
 */
package com.nhn.android.appwatcher.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.appstore.common.security.AppStoreMACManager;
import com.nhn.android.appstore.common.security.AppStoreSecurityException;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpSessionHandler;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendAppStatusBO {
	/**
	 * Callback contract with a success code or a failure signal; setSendListener stores one.
	 */
	public interface SendStatusListener {
		public void setSuccess(int code);

		public void setFail();
	}

	/**
	 * Passed to session.create to choose GET or POST.
	 */
	private final static int METHOD_GET = 0;
	private final static int METHOD_POST = 1;
	private URLConnection httpURLConnection;
	private static SendAppStatusBO instance = null;
	/**
	 * Plain-HTTP endpoint constant; sendAppStatus and sendDeleteStatus build their own HTTPS
	 * strings instead of reading it.
	 */
	public static final String url = "http://dev-api.host.example/appStoreApp/appStore/registerAppStatusV2.json";
	private SendStatusListener sendListener = null;

	private static int URL_CONNECTION_TIMEOUT_MSEC = 10000;
	private static int URL_READ_TIMEOUT_MSEC = 10000;

	private static final int DEFAULT_USER_AGE = 0;
	private static final String DEFAULT_USER_BIRTH = "1900-00-00";

	/**
	 * The literal is passed as the default value for the "apigw-host" config lookup.
	 */
	public static String API_HOST = AppstoreAppConfig.getInstance().getValue("apigw-host", "http://api.host.example");

	/**
	 * Concatenated once during class initialization, so assigning API_HOST later does not change
	 * it.
	 */
	public static final String REQUEST_URL = API_HOST + "/appStoreApp/appStore/registerAppStoreAppDelInfo.json";

	/**
	 * Locks on the class object so concurrent first calls share one created instance; later calls
	 * return that same instance.
	 */
	public static SendAppStatusBO getInstance() {
		synchronized (SendAppStatusBO.class) {
			if (instance == null) {
				instance = new SendAppStatusBO();
			}
			return instance;
		}

	}

	/**
	 * Replaces any listener set before; passing null clears it.
	 */
	public void setSendListener(SendStatusListener listener) {
		this.sendListener = listener;
	}

	/**
	 * Issues a GET whose only query parameter is the hashed device ID; the handler just logs the
	 * result code and object under the "appstatus" tag.
	 */
	public void sendDeleteStatus(PackageInstallStatus status, String userAgentData) {
		HttpSessionHandler sessionHandler = new HttpSessionHandler() {

			@Override
			public void onResult(int code, Object object) {
				Log.e("appstatus", "result:" + "code =    " + code + "object =    " + object);

			}

			@Override
			public void onProgress(int code, Object object) {

			}
		};
		// The session is created with its method first, then given the user agent, and only then
		// opened on the URL.
		HttpSession session = new HttpSession(sessionHandler);
		session.create(METHOD_GET);
		session.setUserAgent(userAgentData);
		String url = "https://dev-api.host.example/appStoreApp/appStore/registerAppStatusV2.json?deviceId=" + DeviceInfo.getHashedDeviceID();
		session.open(url);

	}

	/**
	 * Posts generateParams(status) as a UTF-8 form body to the endpoint after the URL passes
	 * through AppStoreMACManager.getEncryptUrl; the handler ignores both result and progress.
	 */
	public void sendAppStatus(PackageInstallStatus status, String userAgentData, Context context) {
		HttpSessionHandler sessionHandler = new HttpSessionHandler() {

			@Override
			public void onResult(int code, Object object) {

			}

			@Override
			public void onProgress(int code, Object object) {

			}
		};
		HttpSession session = new HttpSession(sessionHandler);
		String url = "";
		try {
			url = AppStoreMACManager.getEncryptUrl("https://dev-api.host.example/appStoreApp/appStore/registerAppStatusV2.json");
		} catch (AppStoreSecurityException excp) {

		}
		session.create(METHOD_POST);
		session.setUserAgent(userAgentData);
		session.setRequestContent("application/x-www-form-urlencoded;charset=utf-8",
				generateParams(status));
		session.open(url);

	}

	/**
	 * A LinkedHashMap keeps insertion order, so the body always starts "appId=1&userId=" and ends
	 * with "report.os=" plus the OS release. Only Build.MODEL goes through URLEncoder; the loop
	 * appends every other value verbatim.
	 */
	public String generateParams(PackageInstallStatus status) {
		// The second arguments are the lookup defaults; the birthday default makes getUserAge
		// return 0.
		String sex = StorePreferenceManager.getStringValue("keyGender", "u");
		String birth = StorePreferenceManager.getStringValue("keyBirthDay", DEFAULT_USER_BIRTH);
		Map<String, Object> stats = new LinkedHashMap<String, Object>();
		stats.put("appId", "1");
		stats.put("userId", LoginManager.getInstance().getNaverId());
		stats.put("deviceId", DeviceInfo.getHashedDeviceID());
		stats.put("status", String.valueOf(status.getStatusCode()));
		stats.put("storeVerCd", AppBuild.getInstance().getVersionName());
		stats.put("connectionType", NetworkUtil.getNetworkType().getType());
		stats.put("report.model", URLEncoder.encode(Build.MODEL));
		stats.put("report.age", String.valueOf(getUserAge(birth)));
		stats.put("report.sex", sex);
		stats.put("report.os", Build.VERSION.RELEASE);

		StringBuilder postData = new StringBuilder();
		for (Map.Entry<String, Object> param : stats.entrySet()) {
			// A '&' goes before each entry except the first, so there is no leading or trailing
			// separator.
			if (postData.length() != 0)
				postData.append('&');
			postData.append(param.getKey());
			postData.append('=');
			postData.append(param.getValue());
		}

		return postData.toString();
	}

	/**
	 * Returns the current year minus the year before the first '-', ignoring month and day.
	 */
	private int getUserAge(String strBirthDay) {
		int age = DEFAULT_USER_AGE;
		try {
			// Empty input and the DEFAULT_USER_BIRTH placeholder both yield DEFAULT_USER_AGE.
			if (!TextUtils.isEmpty(strBirthDay) && !DEFAULT_USER_BIRTH.equals(strBirthDay)) {
				// With no '-', indexOf gives -1 and substring throws; that, like a non-numeric
				// year, is caught below and gives 0.
				int idx = strBirthDay.indexOf("-");
				String strYear = strBirthDay.substring(0, idx);

				Date date = new Date();
				// Date.getYear counts years since 1900, so adding 1900 restores the calendar year:
				// with getYear() at 124 and birth year 1990, age = 124 - 1990 + 1900 = 34.
				age = date.getYear() - Integer.valueOf(strYear) + 1900;
			}
		} catch (Exception excep) {
			age = DEFAULT_USER_AGE;
		}
		return age;
	}

	/**
	 * Uses a fresh DefaultHttpClient, returns nothing and notifies no listener; only a 200 reply
	 * is read and logged.
	 */
	public void sendAppDeleteUser() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse;
		String requestURL = "http://dev-stats.host.example/statistics/registerAppStoreAppDelInfo.nhn";
		HttpPost httpPost = new HttpPost(requestURL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("deviceId", "1234567h7777"));
		nameValuePairs.add(new BasicNameValuePair("deviceModelName", "HTF-220"));
		nameValuePairs.add(new BasicNameValuePair("androidOSVersion", "4.4.3"));
		nameValuePairs.add(new BasicNameValuePair("appStoreVersion", "4.2.0"));
		try {
			// If the entity cannot be built, the trace is printed and the request still goes out
			// without a body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException excp) {
			excp.printStackTrace();
		}

		try {
			httpResponse = httpClient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == 200) {

				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream = httpEntity.getContent();
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				int readBytes = 0;
				byte[] sBuffer = new byte[512];
				// only the first chunk of the response is read
				if ((readBytes = inputStream.read(sBuffer)) != -1) {
					content.write(sBuffer, 0, readBytes);
				}
				// Decoded with the platform default charset.
				String dataAsString = new String(content.toByteArray());
				Log.e("appstatus", requestURL + " / " + dataAsString);
				inputStream.close();
			} else {
				// This IOException is caught by the catch just below, so a non-200 status ends
				// silently like any network error.
				throw new IOException("Invalid response from server: " + statusLine.toString());
			}
		} catch (IOException excp) {
		} finally {
			// Runs on every path so the client's connections are released.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
