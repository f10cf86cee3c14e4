/*
 * Reads whether dual lock is enabled for the logged-in account and maps the answer to one of three
 * int states. open builds the URL with the user id and filters the response to the code and result
 * nodes; updateRow sets mChecked, which isChecked returns.
 */
package com.nhn.android.nstore.dao.common;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;

/**
 * Description    : 두잠금 사용 check 여부를 얻고자 할 때 호출한다.
 */
public class GetDuallockStateYN extends DevCenterBaseDataConnector {
	
/**
 * Values returned by isChecked: 0 for error, 1 for unchecked, 2 for checked.
 */
public static int error = 0; public static int unchecked = 1 ; public static int checked  = 2;
	
	String URL = "/appStoreApp/appStore/getDualPasswordYn.json";
	String URL_PARAM = "?userId=%s";

	int resultMessageCode = -1;
	/**
	 * Starts at error, so a caller reading before any response is parsed gets 0.
	 */
	int mChecked = error;

	public int isChecked() {
		return mChecked;
	}
	String[] mSubNodes = { "code", "result" };
	public GetDuallockStateYN() {

	}

	@Override
	public boolean open(JSONDataConnectorListener handler) {

		String requestUrl = AppstoreAppConfig.getInstance().getValue("duallock-get", API_HOST + URL);
		requestUrl = requestUrl + URL_PARAM;
		mRequestURL = String.format(requestUrl, LoginManager.getInstance().getNaverId());

		// execute
		setNodeFilters(mSubNodes);
		return super.open(handler);

	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {

		String success = dbRow.getValue("result");

		// A missing result gives error, N in any case gives unchecked, and Y or any other text
		// gives checked.
		if (success == null) {
			mChecked = error;

		} else if (success.equalsIgnoreCase("N")) {
			mChecked = unchecked;
		} else {
			mChecked = checked;
		}
		return true;
	}
}
