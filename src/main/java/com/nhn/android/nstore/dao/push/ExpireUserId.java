/*
 * Sends a POST request that clears the server's link between this device's push registration and
 * the logged-in user, then keeps the code the server returns. open picks the endpoint from
 * configuration and attaches the login cookie. It builds a JSON body from the hashed device ID and
 * a push token list, signs the URL through AppStoreMACManager and posts it. Parsed rows then
 * arrive in updateRow, which stores the "code" value in resultMessageCode. A JSON or URL-signing
 * failure makes open return false before anything is sent.
 */
package com.nhn.android.nstore.dao.push;

import com.nhn.android.appstore.common.security.AppStoreMACManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.npush.NPushMessaging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push를 위해 발급한 UserId와 User의 매칭정보 초기화
 */
public class ExpireUserId extends HttpJsonDataConnector {
	String API_HOST = AppstoreAppConfig.getInstance().getValue("apigw-host", "http://apis.example");
	String URL = "/appStoreApp/appStore/expireUserId.json";

	/**
	 * Stays -1 until a parsed row supplies a "code" value.
	 */
	int resultMessageCode = -1;
	String mSessionKey = null;

	String[] mSubNodes = new String[] { "message", "code", "result" };

	@Override
	public boolean open(JSONDataConnectorListener handler) {

		boolean result = false;
		setHttpMethod(METHOD_POST);
		// The "expireUserId" config key can replace the whole URL; without it the API host is
		// joined with the fixed path.
		String requestUrl = AppstoreAppConfig.getInstance().getValue("expireUserId", API_HOST+URL);
		mRequestURL = String.format(requestUrl);
		mCookie = LoginManager.getInstance().getCookie();

		JSONObject object = new JSONObject();
		try {
			object.put("deviceId", DeviceInfo.getHashedDeviceID());

			JSONObject nniPushTokenObject = new JSONObject();
			String nniPushToken = NPushMessaging.getDeviceId(AppContextHolder.get(), 16);

			// With no push token the list is sent empty, so the body still carries a pushTokenList
			// field.
			if (nniPushToken != null) {
				nniPushTokenObject.put("pushType", "nni");
				nniPushTokenObject.put("pushKey", nniPushToken);
			} else {
				nniPushTokenObject = null;
			}

			JSONArray array = new JSONArray();
			if (nniPushTokenObject != null) {
				array.put(nniPushTokenObject);
			}
			object.put("pushTokenList", array);

		} catch (JSONException je) {
			je.printStackTrace();
			NLogger.e("error", "json 생성 오류가 발생하였습니다.", je);
			return result;
		}
		
		// The JSON text is sent as the value of a form field named jsondata, not as a raw JSON
		// body.
		mRequestContent = "jsondata=" + object.toString();
		this.setNodeFilters(mSubNodes);
		try {
			// Signing runs on the final URL; if it throws, open returns false and nothing is
			// posted.
			mRequestURL = AppStoreMACManager.getEncryptUrl(mRequestURL);
		}catch(Exception e){
			e.printStackTrace();
			return result;
		}
		result = super.openPost(handler);

		return result;
	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {
		// Each parsed row overwrites the stored code, so the last row's value is kept.
		resultMessageCode = Integer.valueOf(dbRow.getValue("code"));
		return true;
	}
}
