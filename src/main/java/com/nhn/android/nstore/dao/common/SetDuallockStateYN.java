/*
 * Turns dual lock on or off for the logged-in account. open sends Y or N from the boolean and
 * filters the response to code and result. updateRow records whether the server answered Y, which
 * isChecked returns.
 */
package com.nhn.android.nstore.dao.common;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;

/**
 * Description    : 앱스토어 서비스를 위해 계정에 대하여 두잠금 사용을 설정하기 위해 호출
 */
public class SetDuallockStateYN extends DevCenterBaseDataConnector {

	String URL = "/appStoreApp/appStore/setDualPasswordYn.json";
	String URL_PARAM = "?userId=%s&dualPasswordYn=%s";

	int resultMessageCode = -1;
	boolean mChecked = false;

	public boolean isChecked() {
		return mChecked;
	}
	
	String[] mSubNodes = { "code", "result" };
	
	public SetDuallockStateYN() {

	}

	public boolean open(JSONDataConnectorListener handler, boolean check) {

		String requestUrl = AppstoreAppConfig.getInstance().getValue("duallock-set", API_HOST + URL);
		requestUrl = requestUrl + URL_PARAM;

		// check true sends dualPasswordYn=Y and false sends N.
		mRequestURL = String.format(requestUrl, LoginManager.getInstance().getNaverId(), (check ? "Y" : "N"));

		// execute
		setNodeFilters(mSubNodes);
		return open(handler);

	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {

		String success = dbRow.getValue("result");

		// Y in any case sets the flag, while N, other text or a missing result clears it, so the
		// flag follows the response rather than the argument passed to open.
		if (success != null && success.equalsIgnoreCase("Y")) {
			mChecked = true;
		} else {
			mChecked = false;
		}

		return true;
	}

}
