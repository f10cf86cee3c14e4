/*
 * Sends a request that adds an app to, or removes it from, the member's favorites and keeps the
 * server's error reply. requestFavorite picks the add or remove endpoint, fills the shared query
 * template and opens the connection. updateRow then stores the message and code read from the
 * /error node. close removes the message-window registration that is made right after open.
 */
package com.nhn.android.nstore.dao;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

/**
 * 즐겨찾기 설정을 위한 커넥터
 **/
public class FavoriteConnector extends NStoreBaseDataConnector {

	/**
	 * These are defaults only: requestFavorite first looks up a configured URL under
	 * "favorite-set" or "favorite-remove" and falls back to them.
	 */
	private String URL_ADD = API_HOST
	        + "/addFavoriteProduct.json";
	private String URL_REMOVE = API_HOST
	        + "/removeFavoriteProduct.json";

	/**
	 * The placeholders are filled in this order: the logged-in member id from LoginManager, the
	 * product type code, then the original product id.
	 */
	private String URL_PARAM = "?memberId=%s&productTypeCode=%s&originalProductId=%s";

	/** 에러메시지 (예외처리를 위해) */
	public String mErrMsg = null;
	/** 에러코드(예외처리를 위해) */
	public int mErrCode = 0;

	public boolean mIsFavorite = false; // 즐겨찾기 추가/제거 여부

	public String getErrorMsg() {
		return mErrMsg;
	}

	public boolean requestFavorite(boolean isFavorite, AppInfo appInfo, JSONDataConnectorListener handler) {

		if (isFavorite) { // 즐겨찾기 추가
			StringBuilder sb = new StringBuilder();
			sb.append(AppstoreAppConfig.getInstance().getValue("favorite-set", URL_ADD));
			sb.append(URL_PARAM);

			mRequestURL = String.format(sb.toString(), LoginManager.getInstance().getNaverId(),
			        appInfo.getProductTypeCode(), appInfo.getOrgProductId());

		} else { // 즐겨찾기 제거
			StringBuilder sb = new StringBuilder();
			sb.append(AppstoreAppConfig.getInstance().getValue("favorite-remove", URL_REMOVE));
			sb.append(URL_PARAM);

			mRequestURL = String.format(sb.toString(), LoginManager.getInstance().getNaverId(),
			        appInfo.getProductTypeCode(), appInfo.getOrgProductId());

		}

		// Kept so a caller can tell, once the reply arrives, whether this result belongs to an add
		// or a remove.
		mIsFavorite = isFavorite;
		String[] JNODES = new String[] {
		        "errorCode", "message"
		};
		setJPathNodeList("/error", JNODES);

		// The message-window registration made here is undone in close(), before the parent close
		// runs.
		boolean bResult = open(handler);
		AppCoreService.getInstance().registerToMsgWnd(this, handler);
		return bResult;
	}

	@Override
	protected boolean updateRow(DbRow row, DbRow sub) {
		mErrMsg = row.getValue("message");
		// errorCode is parsed as an int, while the message text is kept as-is for getErrorMsg.
		mErrCode = Integer.parseInt(row.getValue("errorCode"));

		return super.updateRow(row, sub);
	}

	@Override
	public void onResult(int resultCode, Object userInfo) {

		super.onResult(resultCode, userInfo);
	}

	@Override
	public void close() {
		AppCoreService.getInstance().unregisterToMsgWnd(this);
		super.close();
	}

}
