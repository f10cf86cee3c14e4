/*
 * Asks the agreement API whether the member has accepted the store's provisions, sending memberId
 * and reading three Y/N nodes under /result/. open sets code and message as node filters before
 * opening and registers with the message window; close unregisters. updateRow turns the general
 * and mileage answers into booleans that the two getters return.
 */
package com.nhn.android.nstore.dao.devcenter;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.AppInfo;

public class ContractAgreementConnector extends DevCenterBaseDataConnector {

	static String REQUEST_URL = AppstoreAppConfig.getInstance().getValue("dev-contract",
			API_HOST + "/appStoreApp/appStore/checkProvisionAgreement.json");

	public boolean mOpenBrowser = true;

	public boolean isProvisionAgreement() {
		return mProvisionAgreement;
	}

	public boolean isMileageProvisionAgreement() {
		return mMileageProvisionAgreement;
	}

	boolean mProvisionAgreement = false;
	boolean mFeeChargingProvisionAgreement = false;
	boolean mMileageProvisionAgreement = false;

	public boolean requestAgreement(AppInfo appInfo, JSONDataConnectorListener handler) {

		String[] NODES = { "provisionAgreementYn", "feeChargingProvisionAgreementYn",
				"mileageUsageProvisionAgreementYn" };

		// The user id is appended as it is, with no other parameters.
		mRequestURL = REQUEST_URL + "?memberId=" + mUserId;

		setJPathNodeList("/result/", NODES);

		return open(handler);

	}

	@Override
	public boolean open(JSONDataConnectorListener handler) {

		// The filters are set on every open, before the base open runs.
		String[] JNODES = new String[] { "code", "message" };
		setNodeFilters(JNODES);

		boolean result = super.open(handler);
		AppCoreService.getInstance().registerToMsgWnd(this, handler);
		return result;
	}

	@Override
	protected boolean updateNode(NameValuePair nodeValuePair) {
		return super.updateNode(nodeValuePair);
	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow subDbRow) {

		String provisionAgreement = dbRow.getValue("provisionAgreementYn");
		String mileageProvisionAgreement = dbRow.getValue("mileageUsageProvisionAgreementYn");

		// Only an exact, case-sensitive "Y" counts; null, "y" and "N" all give false, and each row
		// overwrites the previous answer.
		if (provisionAgreement != null && provisionAgreement.equals("Y"))
			mProvisionAgreement = true;
		else
			mProvisionAgreement = false;

		if (mileageProvisionAgreement != null && mileageProvisionAgreement.equals("Y"))
			mMileageProvisionAgreement = true;
		else
			mMileageProvisionAgreement = false;

		return super.updateRow(dbRow, subDbRow);
	}

	@Override
	public void onUpdateTable() {
		super.onUpdateTable();
	}

	@Override
	public void onResult(int what, Object param) {
		super.onResult(what, param);
	}

	@Override
	public void close() {
		AppCoreService.getInstance().unregisterToMsgWnd(this);
		super.close();
	}
}
