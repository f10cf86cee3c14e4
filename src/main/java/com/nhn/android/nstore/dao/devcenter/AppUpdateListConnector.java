/*
 * Asks the update-list API which installed apps have newer versions. When the user is logged in,
 * requestUpatedAppCodeList builds an "id.version" list from local table rows whose package is
 * installed on the device, and sends it with report, user and device parameters; mIsProcessing
 * stays true until close or until there is nothing to send. For each returned row, the appList
 * JSON array replaces mUpdateCodeList, and every listed app gets pkgStatus and appVersionCode
 * updated in the main table. getUpdatedCount and getUpatingCodeList read that list afterwards.
 */
package com.nhn.android.nstore.dao.devcenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUpdateListConnector extends DevCenterBaseDataConnector {

	private static final String TAG = "appstore/AppUpdateListConnector";

	/**
	 * Both URLs are resolved once, when the class is initialized, from AppstoreAppConfig, with the
	 * given defaults as fallback.
	 */
	static String URL_UPDATE_LIST = AppstoreAppConfig.getInstance().getValue("dev-updateapps",
			API_HOST + "/appStoreApp/appStore/queryUpdateListV2.json");
	static String DOWNLOAD_CDN_HOST = AppstoreAppConfig.getInstance().getValue("download-cdn-host",
			"http://download-cdn.example");

	boolean mIsUpdateList = false;
	public Context mContext = null;

	/**
	 * Set when a request starts; cleared when there is nothing to send or when close runs.
	 */
	boolean mIsProcessing = false;
	String[] mAllCodeList = null;
	Vector<String> mUpdateCodeList = null;

	public boolean isProcessing() {
		return mIsProcessing;
	}

	/**
	 * 업데이트 리스트 가져오기 처리 PARAM
	 */
	StringBuilder createStatusParam(int page) {
		StringBuilder params = new StringBuilder();

		params.append("page=");
		params.append("0");

		// userId is added only for a logged-in user; deviceId is always sent.
		if (LoginManager.getInstance().isLoggedIn()) {
			params.append("&userId=");
			params.append(mUserId);
		}

		params.append("&deviceId=");
		params.append(mDeviceId);

		return params;
	}

	/**
	 * 로컬 테이블에 있는 업데이트 가능대상 코드만 검색
	 */
	String getInstalledAppCodeList() {

		String[] COLUMNS = { "originalProductId", "insverCode", "pkgStatus", "productNo", "pkgName" };

		StringBuilder sb = new StringBuilder();

		// Produces serviceStatusCode>'0' AND (pkgStatus='1' OR pkgStatus='7').
		String conditionString = String.format("%s>'%d' AND (%s='%d' OR %s='%d')", "serviceStatusCode", 0,
				"pkgStatus", 1, "pkgStatus", 7);

		Cursor cursor = DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, COLUMNS,
				conditionString);
		// Returns null when there is no cursor or no row, and the caller treats null as nothing to
		// check.
		if (cursor == null) {
			return null;
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		int colAppId = cursor.getColumnIndex("originalProductId");

		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			// Index 4 is pkgName because of the order in COLUMNS; if COLUMNS is reordered, this
			// index must follow.
			String pkgName = cursor.getString(4);
			// Uses the version code installed on the device, not the stored insverCode. Packages
			// for which AppKey returns -1 are left out.
			int vercode = AppKey.getPkgVerCode(mContext, pkgName);
			if (vercode != -1) {
				sb.append(",");
				sb.append(cursor.getString(colAppId));
				sb.append(".");
				sb.append(vercode);
			}
			cursor.moveToNext();
		}

		cursor.close();
		// Every entry gets a leading comma, and the first comma is then removed; rows 10 (version
		// 3) and 20 (version 5) give "10.3,20.5". If no package qualifies, the result is "" rather
		// than null, so the request still goes out with an empty appList.
		return sb.toString().replaceFirst(",", "");
	}

	public boolean requestUpatedAppCodeList(Context context, JSONDataConnectorListener handler,
			boolean isRediectResult) {

		mIsProcessing = true;
		mContext = context;

		boolean isSuccess = false;

		String appList = null;

		if (LoginManager.getInstance().isLoggedIn()) {
			appList = getInstalledAppCodeList();
			if (appList != null) {
				NLogger.d("UPDATE", appList);
			}
		}

		// This branch is also taken when the user is not logged in, because appList then stays
		// null.
		if (appList == null) {
			// 로그인이 되지 않았거나 설치내역이 없을 경우
			NLogger.d(TAG, "업데이트 내역 조회 : 설치내역이 없으므로 리턴");
			mIsProcessing = false;
		}
		else {

			mRequestURL = URL_UPDATE_LIST + "?" + attachReportParam(createStatusParam(30)).toString();
			mRequestURL += "&appList=";
			// URLEncoder.encode(String) uses the platform default charset; commas become %2C.
			mRequestURL += URLEncoder.encode(appList);
			mIsUpdateList = true;
			String[] ss = new String[] { "code", "message" };

			String[] JSUBNODES = new String[] { "totalCount", "appList" };
			setJPathNodeList("/result", JSUBNODES);

			// When isRediectResult is true, the request goes through this class's open, which also
			// registers with the message window. When it is false, the base open is called
			// directly and that registration is skipped.
			if (isRediectResult) {
				isSuccess = open(handler);
			}
			else {
				isSuccess = super.open(handler);
			}

		}

		return isSuccess;

	}

	public String[] getAllCodeList() {
		return mAllCodeList;
	}

	@Override
	public boolean open(JSONDataConnectorListener handler) {
		boolean result = super.open(handler);
		AppCoreService.getInstance().registerToMsgWnd(this, handler);
		return result;
	}

	public int getUpdatedCount() {
		// Returns 0 until a row has been parsed.
		return mUpdateCodeList == null ? 0 : mUpdateCodeList.size();
	}

	public Vector<String> getUpatingCodeList() {

		// Needs mUpdateCodeList to be set, so a row must have been parsed first. Each entry must
		// contain a dot; "10.3" gives "10".
		Vector<String> updateList = new Vector<String>(mUpdateCodeList.size());

		for (int i = 0; i < mUpdateCodeList.size(); i++) {
			String id = mUpdateCodeList.get(i);
			updateList.add(id.substring(0, id.indexOf('.')));
		}
		return updateList;
	}

	@Override
	protected boolean updateNode(NameValuePair nodeValuePair) {
		return super.updateNode(nodeValuePair);
	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow subDbRow) {

		// 업데이트 가능 코드를 적재한다.
		mUpdateCodeList = new Vector<String>();
		try {
			// "appList" is a JSON array of "id.version" strings. The list is rebuilt for each
			// row.
			JSONArray list = new JSONArray(dbRow.getValue("appList"));

			for (int i = 0; i < list.length(); i++) {
				String appCode = (String) list.get(i);
				mUpdateCodeList.add(appCode);

				// Update status for apps which need update.
				int dot = appCode.indexOf('.');
				String key = appCode.substring(0, dot);
				String relVerCode = appCode.substring(dot + 1);

				// A failed update for one app is logged, and the loop moves on to the next entry.
				try {
					ContentValues cv = new ContentValues();
					cv.put("pkgStatus", Integer.valueOf(1));
					cv.put("appVersionCode", relVerCode);

					// The row is matched by the condition AppKey builds for the key, and no
					// selection arguments are passed.
					DbManager.getInstance().getDB()
							.update(MAIN_TABLE, cv, AppKey.makePrimaryCondition(key), null);
				}
				catch (Exception e) {
					NLogger.e(TAG, "appVersionCode DB 업데이트 오류", e);
				}

			}
		}
		catch (JSONException e) {
			NLogger.e(TAG, "업데이트 목록 JSONException", e);
		}

		return super.updateRow(dbRow, subDbRow);
	}

	@Override
	public void onResult(int what, Object param) {
		super.onResult(what, param);
	}

	@Override
	public void close() {
		super.close();
		// Cleared after the base close, so isProcessing reports false from here on.
		mIsProcessing = false;
	}
}
