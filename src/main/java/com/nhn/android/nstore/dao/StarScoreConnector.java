/*
 * Submits a star rating for a product and checks whether the member has already rated it, with one
 * parse hook handling both replies. requestStarScore fills the score endpoint's query and reads
 * the /error node. checkStarScore queries a separate page and reads the /result node. updateRow
 * tells the two replies apart by whether hasAppStarScore is present, and sets either
 * mHasAppStarScore or the error fields.
 */
package com.nhn.android.nstore.dao;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

/**
 * 별점을 설정하기 위한 커넥터
 **/
public class StarScoreConnector extends NStoreBaseDataConnector {

	String URL_ADD = API_HOST
	        + "/addStarScore.json";

	/**
	 * Filled in this order: member id, product number, product type code, score. The format call
	 * passes them in that order, even though requestStarScore's own parameters start with the
	 * score.
	 */
	String URL_PARAM = "?memberId=%s&productNo=%s&productTypeCode=%s&starScore=%s";

	/** 에러메시지 (예외처리를 위해) */
	public String mErrMsg = null;
	/** 에러코드(예외처리를 위해) */
	public int mErrCode = 0;

	public boolean mHasAppStarScore = false;

	public String getErrorMsg() {
		return mErrMsg;
	}

	public boolean requestStarScore(String starScore, String productNo, String productTypeCode, JSONDataConnectorListener handler) {

		StringBuilder sb = new StringBuilder();
		// A configured "starscore-set" URL overrides URL_ADD when one is present.
		sb.append(AppstoreAppConfig.getInstance().getValue("starscore-set", URL_ADD));
		sb.append(URL_PARAM);

		mRequestURL = String.format(sb.toString(), mUserId, productNo, productTypeCode, starScore);

		String[] JNODES = new String[] {
		        "errorCode", "message"
		};
		setJPathNodeList("/error", JNODES);

		return open(handler);
	}

	public boolean requestStarScore(String starScore, AppInfo appInfo, JSONDataConnectorListener handler) {
		// A convenience form that takes the product number and type code from the AppInfo.
		return requestStarScore(starScore, appInfo.getProdectNo(), appInfo.getProductTypeCode(), handler);
	}

	public boolean checkStarScore(AppInfo appInfo, JSONDataConnectorListener handler) {
		StringBuilder sb = new StringBuilder();

		sb.append(AppstoreAppConfig.getInstance().getValue("nstore-host", "http://m.nstore.naver.com"));
		sb.append("/appstore/inapp/checkStarScore.nhn?productNo=%s&originalProductId=%s&productTypeCode=%s");

		mRequestURL = String.format(sb.toString(), appInfo.getProdectNo(), appInfo.getOrgProductId(), appInfo.getProductTypeCode());

		String[] JNODES = new String[] {
		        "servicePath", "hasAppStarScore"
		};
		setJPathNodeList("/result", JNODES);

		return open(handler);
	}

	@Override
	protected boolean updateNode(NameValuePair nvp) {

		return super.updateNode(nvp);
	}

	@Override
	protected boolean updateRow(DbRow row, DbRow sub) {
		// Only the check reply has hasAppStarScore; any other row is treated as an error reply.
		// parseBoolean yields true only for "true", ignoring case.
		if (row.getValue("hasAppStarScore") != null) {
			mHasAppStarScore = Boolean.parseBoolean(row.getValue("hasAppStarScore"));
		} else {
			mErrMsg = row.getValue("message");
			mErrCode = Integer.parseInt(row.getValue("errorCode"));
		}
		return super.updateRow(row, sub);
	}

	@Override
	public void onResult(int resultCode, Object userInfo) {
		super.onResult(resultCode, userInfo);
	}

}
