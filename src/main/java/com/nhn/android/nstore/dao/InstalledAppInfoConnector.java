/*
 * Asks the server for the latest release of every installed package, writes each returned app into
 * the local main table and sorts the updates into two maps. open builds a JSON POST body from the
 * installed package names, the member id and a version flag, and picks one of two endpoints by the
 * constructor flag. Parsing runs inside one database transaction, begun in onStartParse and ended
 * in onEndParse, and updateRow inserts or updates one row per app in between. Callers read
 * getUpdateInfoList and getSpecialUpdateList after parsing. mIsProcessing is set in open and
 * cleared in close.
 */
package com.nhn.android.nstore.dao;

import android.text.TextUtils;

import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;
import com.nhn.android.nstore.main.model.SpecialUpdateInfo;
import com.nhn.android.nstore.main.view.ServiceTypeCode;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설치한 app의 업데이트 정보를 구하는 커넥터
 **/
public class InstalledAppInfoConnector extends DevCenterBaseDataConnector {

	/**
	 * Sent as the only element of the "version" array in the request body.
	 */
	private static final String VERSION_ALL = "all_with_new_cnts";

	private static final String REQUEST_URL = AppstoreAppConfig.getInstance().getValue("apigw-host", "http://apis.naver.com");
	/**
	 * Fields collected from each /result entry; updateRow copies them into table columns under
	 * local names.
	 */
	private static final String[] NODES = new String[] {
	        "appId", "appName", "ageGradeTypeCode", "appThumbnailImageUrl",
	        "fileSize", "distributionYmdt", "appVersionName", "appVersionCode", "appDownloadUrl",
	        "packageName", "requestedPackageName", "coupackNo", "unescapedNewVersionFeatureContents"
	};

	public boolean mIsProcessing = false;

	/**
	 * Keyed by the returned package name. Holds apps that are neither installed nor the same as
	 * the requested package, together with their coupack numbers.
	 */
	private Map<String, SpecialUpdateInfo> mSpecialUpdateList = new HashMap<String, SpecialUpdateInfo>();

	/**
	 * Keyed by appId. Holds the new-version notes for apps that are installed or that match the
	 * requested package.
	 */
	private Map<String, String> mUpdateInfoList = new HashMap<String, String>();

	private boolean wifiSending = false;

	/**
	 * Passing true selects the getOurLatestAppInfo endpoint instead of getLatestAppInfo. The table
	 * is created here, before any row can be written to it.
	 */
	public InstalledAppInfoConnector(boolean sending) {
		NStoreBaseDataConnector.createTable();
		mMethod = METHOD_POST;
		wifiSending = sending;
	}

	@Override
	public boolean open(JSONDataConnectorListener handler) {
		mIsProcessing = true;

		boolean bResult = false;
		String[] JNODES = new String[] {
		        "code", "message"
		};

		// Body shape: {"packageNames": ..., "memberId": [id], "version": ["all_with_new_cnts"]}.
		// Both memberId and version are one-element arrays.
		JSONObject data = new JSONObject();
		try {

			data.put("packageNames", SmartPhoneCareUtil.getInstalledAppPkgNames(AppContextHolder.get()));

			JSONArray array = new JSONArray();
			array.put(mUserId);
			data.put("memberId", array);

			array = new JSONArray();
			array.put(VERSION_ALL);
			data.put("version", array);

		} catch (JSONException e) {
			// If building the JSON fails, open returns false without opening the connection.
			return bResult;
		}

		mRequestContent = data.toString();
		mRequestContentType = "application/json;CHARSET=UTF-8";

		// code and message are passed as node filters, while the per-app fields come from the
		// /result path.
		setNodeFilters(JNODES);

		setJPathNodeList("/result", NODES);
		if (!wifiSending) {
			mRequestURL = REQUEST_URL + "/appStoreApp/appStore/getLatestAppInfo.json";
		} else {
			mRequestURL = REQUEST_URL + "/appStoreApp/appStore/getOurLatestAppInfo.json";
		}

		bResult = super.open(handler);
		AppCoreService.getInstance().registerToMsgWnd(this, handler);
		return bResult;
	}

	@Override
	public void close() {
		mIsProcessing = false;
		AppCoreService.getInstance().unregisterToMsgWnd(this);
		super.close();
	}

	@Override
	protected boolean updateNode(NameValuePair nvp) {
		return super.updateNode(nvp);
	}

	@Override
	protected boolean updateRow(DbRow row, DbRow sub) {
		DbRow dbRow = new DbRow();
		dbRow.add("productName", row.getValue("appName"));
		dbRow.add("fileSize", row.getValue("fileSize"));
		dbRow.add("verNm", row.getValue("appVersionName"));
		dbRow.add("lasUpdateDate", AppstoreSimpleDateUtils.toStringForm(row.getValue("distributionYmdt"), "yyyy-MM-dd HH:mm:ss"));
		dbRow.add("originalProductId", row.getValue("appId"));
		dbRow.add("pkgName", row.getValue("packageName"));
		dbRow.add("appVersionCode", row.getValue("appVersionCode"));
		dbRow.add("ageGrade", row.getValue("ageGradeTypeCode"));
		dbRow.add("fileName", DownloadFileUtils.getFileName(row.getValue("appDownloadUrl")));
		dbRow.add("thumbUrl", row.getValue("appThumbnailImageUrl"));
		dbRow.add("otherPkgName", row.getValue("requestedPackageName"));

		String pkgName = row.getValue("packageName");
		// A value of -1 means the package is not installed. pkgStatus is then 3, otherwise 1, and
		// insverCode stores the installed version code.
		int insverCode = AppCheckUtil.getInstalledVersionCode(pkgName, AppContextHolder.get());
		dbRow.add("insverCode", insverCode);
		// 3: 미설치, 1: 설치
		dbRow.add("pkgStatus", insverCode == -1 ? 3 : 1);
		dbRow.add("serviceStatusCode", ServiceTypeCode.SERVICE.code);

		String productId = row.getValue("appId");

		// A row counts as an ordinary update when the server returned the same package that was
		// asked for, or when the returned package is already installed.
		boolean isSamePkgName = pkgName.equals(row.getValue("requestedPackageName"));
		if (isSamePkgName || insverCode != -1) {
			// update 내용은 설치한 업데이트만
			dbRow.setValue("otherPkgName", "");
			if (!TextUtils.isEmpty(row.getValue("unescapedNewVersionFeatureContents"))) {
				mUpdateInfoList.put(productId, row.getValue("unescapedNewVersionFeatureContents"));
			}
		} else {
			String[] installedCoupackNo = null;
			// An empty list "[]" leaves the coupack numbers null instead of splitting it into one
			// empty string.
			if (!"[]".equals(row.getValue("coupackNo"))) {
				installedCoupackNo = splitCoupackNo(row.getValue("coupackNo"));
			}
			SpecialUpdateInfo specialUpdateInfo = new SpecialUpdateInfo(productId, row.getValue("requestedPackageName"),
			        installedCoupackNo);
			mSpecialUpdateList.put(pkgName, specialUpdateInfo);
		}

		// The key is the appId through AppKey.makePrimaryCondition, so a repeated appId overwrites
		// the earlier row instead of adding a second one.
		DbManager.getInstance().insertOrUpdate(MAIN_TABLE, dbRow, AppKey.makePrimaryCondition(productId));
		return super.updateRow(row, sub);
	}

	/**
	 * Strips the surrounding brackets and splits on commas. For example, "[12,34]" becomes "12,34"
	 * and then {"12", "34"}; any space after a comma is kept.
	 */
	private String[] splitCoupackNo(String coupackNo) {
		return coupackNo.substring(1, coupackNo.length() - 1).split(",");
	}

	public Map<String, SpecialUpdateInfo> getSpecialUpdateList() {
		return mSpecialUpdateList;
	}

	public Map<String, String> getUpdateInfoList() {
		return mUpdateInfoList;
	}

	@Override
	public void onResult(int status, Object userInfo) {
		super.onResult(status, userInfo);
	}

	@Override
	public void onStartParse() {
		// Begun before parsing so that every insertOrUpdate from updateRow goes into one
		// transaction.
		DbManager.getInstance().getDB().beginTransaction();
		super.onStartParse();
	}

	@Override
	public void onEndParse() {
		try {
			// The transaction is marked successful and then ended in finally, so it is closed even
			// if marking it throws.
			DbManager.getInstance().getDB().setTransactionSuccessful();
		} finally {
			DbManager.getInstance().getDB().endTransaction();
		}
		super.onEndParse();
	}
}
