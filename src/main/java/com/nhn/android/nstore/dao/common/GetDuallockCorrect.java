/*
 * Asks the server whether the password for a session token was entered correctly. open builds the
 * request URL from the configured or default endpoint, the logged-in user id and the given token,
 * and limits parsing to message, code and data under /result. updateRow then sets the flag that
 * isSuccess returns.
 */
package com.nhn.android.nstore.dao.common;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;

/**
 * Description    : 두잠금 사용 계정에서 PIN번호 로그인시 제약된 서비스 접속 허용을 위한 비밀번호 입력여부를 체크하기 위해 호출
 */
public class GetDuallockCorrect extends DevCenterBaseDataConnector {

	String URL = "/appStoreApp/appStore/checkDualLockSessionToken.json";
	String URL_PARAM = "?userId=%s&token=%s";

	int resultMessageCode = -1;
	boolean mSuccess = false;

	public boolean isSuccess() {
		return mSuccess;
	}
	String[] mSubNodes = { "message", "code", "data" };
	public GetDuallockCorrect() {

	}

	public boolean open(JSONDataConnectorListener handler, String sessionKey) {

		String requestUrl = AppstoreAppConfig.getInstance().getValue("duallock-correct", API_HOST + URL);
		requestUrl = requestUrl + URL_PARAM;
		// The first %s takes the user id and the second the token, so the argument order must
		// match URL_PARAM.
		mRequestURL = String.format(requestUrl, LoginManager.getInstance().getNaverId(), sessionKey);

		// execute
		setJPathNodeList("/result", mSubNodes);
		return open(handler);

	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {

		String success = dbRow.getValue("data");

		// Only a data value of DUALLOCK_SUCCESS, in any letter case, counts as success; a missing
		// or different value resets the flag to false.
		if (success != null && success.equalsIgnoreCase("DUALLOCK_SUCCESS")) {
			mSuccess = true;
		} else {
			mSuccess = false;
		}

		return true;
	}
}
