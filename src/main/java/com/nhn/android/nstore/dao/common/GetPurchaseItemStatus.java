/*
 * Asks the server whether a given user has bought a given app. open takes both ids from the
 * caller, builds the URL and keeps only isPurchased under /result. updateRow sets the flag that
 * isSuccess returns.
 */
package com.nhn.android.nstore.dao.common;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;

public class GetPurchaseItemStatus extends DevCenterBaseDataConnector {
	
	String URL = "/appStoreApp/appStore/checkAppPurchaseStatus.json";
	String URL_PARAM = "?userId=%s&appId=%s";

	int resultMessageCode = -1;
	boolean mSuccess = false;

	public boolean isSuccess() {
		return mSuccess;
	}
	String[] mSubNodes = { "isPurchased" };
	public GetPurchaseItemStatus() {

	}

	public boolean open(JSONDataConnectorListener handler , String userId, String appId) {

		String requestUrl = AppstoreAppConfig.getInstance().getValue("checkAppPurchaseStatus", API_HOST + URL);
		requestUrl = requestUrl + URL_PARAM;

		// Here the user id comes from the caller, not from the login session.
		mRequestURL = String.format(requestUrl, userId, appId);

		// execute
		setJPathNodeList("/result", mSubNodes);
		return open(handler);

	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {

		String success = dbRow.getValue("isPurchased");

		// Only the exact lowercase text true counts; True, TRUE or a missing value gives false.
		if (success != null && success.equals("true")) {
			mSuccess = true;
		} else {
			mSuccess = false;
		}

		return true;
	}
}
