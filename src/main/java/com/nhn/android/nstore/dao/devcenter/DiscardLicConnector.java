/*
 * Asks the server which licenses to disuse for the logged-in user and revokes them through
 * DRMAgentManager, one parsed row at a time. request builds the URL from the raw login id and
 * calls open. open filters the "code" node and the /result row fields, registers with the message
 * window, and then runs the base open, which encrypts the URL. close undoes that registration.
 */
package com.nhn.android.nstore.dao.devcenter;

import com.nhn.android.appstore.drmagent.DRMAgentManager;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

public class DiscardLicConnector extends DevCenterBaseDataConnector {
	static String REQUEST_URL = AppstoreAppConfig.getInstance().getValue("dev-invalidatelic", API_HOST
	        + "/appStoreApp/appStore/getLicenseDisuseInfo.json");

	public DiscardLicConnector() {
	}

	public boolean request(JSONDataConnectorListener onParseListener) {
		// Overwrites the URL-encoded id set by the base constructor with the raw login id, which
		// goes into the URL unencoded.
		mUserId = LoginManager.getInstance().getNaverId();
		mRequestURL = REQUEST_URL + "?" + "userId=" + mUserId;
		return open(onParseListener);
	}

	@Override
	public boolean open(JSONDataConnectorListener onParseListener) {
		String[] JNODES = { "code" };
		setNodeFilters(JNODES);
		// Each object under /result becomes one DbRow holding these four fields, which updateRow
		// reads.
		setJPathNodeList("/result", new String[] { "userId", "appCode", "appId","disuseAllLicense" });

		// Registration happens before the base open, so the listener is attached even when URL
		// encryption fails and open returns false.
		AppCoreService.getInstance().registerToMsgWnd(this, onParseListener);

		boolean ret = super.open(onParseListener);

		return ret;
	}

	@Override
	protected boolean updateNode(NameValuePair nameValue) {

		return super.updateNode(nameValue);
	}

	@Override
	protected boolean updateRow(DbRow row, DbRow subRow) {

		try {
			String strAppCode = row.getValue("appCode");
			String strPackageName = "";
			String strUserId = row.getValue("userId");
			String strLicenseAll = row.getValue("disuseAllLicense");
			// Only the exact text "true" revokes every license of the user, by passing null app
			// code and package. Any other value, including null, revokes just the row's app code
			// with an empty package name.
			if(strLicenseAll != null && strLicenseAll.equals("true")){
				DRMAgentManager.getInstance().revokeLicense(null, null, strUserId);
			}else{
				DRMAgentManager.getInstance().revokeLicense(strAppCode,strPackageName,strUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public void close() {
		AppCoreService.getInstance().unregisterToMsgWnd(this);
		super.close();
	}

	@Override
	public void onResult(int what, Object object) {

		NLogger.d("DEV", "Request URL=" + mRequestURL);
		super.onResult(what, object);
	}

}
