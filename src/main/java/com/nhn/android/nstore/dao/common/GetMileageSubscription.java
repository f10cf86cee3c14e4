/*
 * Checks whether the account can subscribe to mileage, keyed by a stored member number instead of
 * the login id. open reads that number from preferences, targets a separate outside API host,
 * sends the login cookie and keeps resultCode and cashMemberPossibilityCode under /response.
 * updateRow maps the possibility code to a number from 1 to 5 for getResultCode.
 */
package com.nhn.android.nstore.dao.common;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;
import com.nhn.android.nstore.shared.StorePreferenceManager;

/**
 * Description    : 마일리지 가입 정보를 얻고자 할 때 호출한다.
 */
public class GetMileageSubscription extends DevCenterBaseDataConnector {
	/**
	 * Hides the inherited host and is set when the object is created, from the outside-api-host
	 * setting or its default.
	 */
	String API_HOST = "https://" + AppstoreAppConfig.getInstance().getValue("outside-api-host", "apis.naver.com");

	String URL = "/appStoreApp/navermileage/getSubscriptionPossibilityYn.json";

	String URL_PARAM = "?nidNo=%s&format=json";

	int resultMessageCode = -1;

	String[] mSubNodes = { "resultCode", "cashMemberPossibilityCode" };

	public GetMileageSubscription() {

	}

	@Override
	public boolean open(JSONDataConnectorListener handler) {

		String nidNo = StorePreferenceManager.getStringValue("keynidNo", null);
		// With no stored number no request is made, and false is returned before the listener is
		// handed on.
		if (nidNo == null) {
			return false;
		}

		setJPathNodeList("/response", mSubNodes);

		String requestUrl = AppstoreAppConfig.getInstance().getValue("mileage-join", API_HOST + URL);
		requestUrl = requestUrl + URL_PARAM;

		mRequestURL = String.format(requestUrl, nidNo);
		mCookie = LoginManager.getInstance().getCookie();
		return super.open(handler);

	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {

		String result = dbRow.getValue("cashMemberPossibilityCode");

		if (result != null) {
			// Tries COSCD_001 to COSCD_005 ignoring case, so COSCD_003 sets 3; an unknown or
			// missing code leaves the previous value, -1 at first.
			for (int i = 0; i < 5; i++) {
				String code = "COSCD_00" + Integer.toString(i + 1);
				if (result.equalsIgnoreCase(code)) {
					resultMessageCode = i + 1; // 1~5
					break;
				}
			}
		}

		return true;
	}
	
	public int getResultCode(){
		return resultMessageCode;
	}
}
