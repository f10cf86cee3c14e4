/*
 * Fetches one app's detail record over HTTP and writes app rows into the local table. The caller
 * sets mAppKey, then open builds the request URL from config, the logged-in user id and one key
 * parameter, declares which result fields and status nodes to parse, and starts the request
 * through the base connector. While the response is parsed, updateNode sets mIsSucess when a
 * success node reads "true", and updateRow wraps the row in the AppInfo that getAppInfo returns.
 * close undoes the message-window registration made in open, and the static helpers are what
 * AppInfo uses to store rows matched by originalProductId.
 */
package com.nhn.android.nstore.dao;

import android.text.TextUtils;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;

public class AppDetailInfoConnector extends NStoreBaseDataConnector {

	/**
	 * Must be set before open; when it is null, no key parameter is added to the URL.
	 */
	public AppKey mAppKey = null;

	/**
	 * Starts false and is only ever set to true here, so an instance reused for a second request
	 * keeps a true value from the first.
	 */
	public boolean mIsSucess = false;

	/**
	 * Fields read from under the "result" node of the response; each name is one of the AppInfo
	 * column constants, so parsed values land in the row under the same keys the table uses.
	 */
	final String[] NODE_LIST = { AppInfo.FAVORITE, // 즐겨찾기 여부
			AppInfo.ORIGINAL_PRODUCT_ID, // 앱아이디
			AppInfo.DOWNLOAD_URL, // 다운로드 url
			AppInfo.APP_DEVELOPER_HOME_URL, // 개발자 홈
			AppInfo.FILE_SIZE, // 파일 사이즈
			AppInfo.DEVELOPER_NAME, // 개발사명
			AppInfo.CATEGORY_NAME, // 카테고리명
			AppInfo.SALE_DISCOUNT_PRICE, // 할인가격
			AppInfo.THUMBNAIL_IMG_URL, // 썸네일 url
			AppInfo.APP_REPRESENT_THUMBNAIL_URL, // 대표 썸네일
			AppInfo.APP_REPRESENT_VIDEO_THUMBMAIL_URL, // 대표비디오 썸네일
			AppInfo.APP_REPRESENT_VIDEO_LINK, // 대표비디오 링크
			AppInfo.STAR_SCORE, // 별점
			AppInfo.CATEGORY_APPLIST_URL, // 카테고리 바로가기 url
	};

	/**
	 * An empty "apigw-host" config value selects the direct API host and its appDetail.nhn path;
	 * any other value selects the gateway host with the appStoreApp/nstore/appDetail.json path.
	 * Both forms end with the userId query parameter, so later parameters are appended with "&".
	 */
	private String getApiUrl() {

		String hostString = AppstoreAppConfig.getInstance().getValue("apigw-host", "http://apis.naver.com");
		String productionApiHost = AppstoreAppConfig.getInstance().getValue("nstore-api-direct", "http://api.nstore.naver.com/appstore");
		if (TextUtils.isEmpty(hostString)) {
			return productionApiHost + "/appDetail.nhn?userId=" + LoginManager.getInstance().getNaverId();
		} else {
			return hostString + "/appStoreApp/nstore/appDetail.json?userId=" + LoginManager.getInstance().getNaverId();
		}
	}

	public AppDetailInfoConnector() {
	}

	@Override
	public boolean open(JSONDataConnectorListener client) {

		String[] nodeFilters = { "success", "error" };

		AppstoreAppConfig.getInstance().getValue("apigw-host",
				"http://apis.naver.com");

		mRequestURL = getApiUrl();

		// Only one key is sent, in the order productNo, then pkgName, then originalProductId; for
		// example productNo "123" with a package name also set gives "&productNo=123" and the
		// package name is ignored.
		if (mAppKey != null) {
			if (mAppKey.getProductNo() != null && mAppKey.getProductNo().length() > 0) {
				mRequestURL += "&productNo=";
				mRequestURL += mAppKey.getProductNo();
			} else if (mAppKey.getPkgName() != null && mAppKey.getPkgName().length() > 0) {
				mRequestURL += "&pkgName=";
				mRequestURL += mAppKey.getPkgName();
			} else {
				mRequestURL += "&originalProductId=";
				mRequestURL += mAppKey.getOriginalProductId();
			}
		}

		// The node list and filters have to be in place before super.open, which starts the
		// request that uses them.
		setJPathNodeList("result", NODE_LIST);

		setNodeFilters(nodeFilters);

		boolean ret = super.open(client);

		// Registration comes after super.open and is paired with unregisterToMsgWnd in close.
		AppCoreService.getInstance().registerToMsgWnd(this, client);

		return ret;
	}

	@Override
	public void close() {
		// Unregisters before the base close, undoing open's steps in reverse order.
		AppCoreService.getInstance().unregisterToMsgWnd(this);
		super.close();
	}

	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	@Override
	protected boolean updateNode(NameValuePair nameValuePair) {
		// The name and the value are both matched case-insensitively, so "SUCCESS":"True" also
		// counts.
		if (nameValuePair.mName.equalsIgnoreCase("success")
				&& nameValuePair.mValue.equalsIgnoreCase("true")) {
			mIsSucess = true;
		}

		return super.updateNode(nameValuePair);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Override Method
	// ////////////////////////////////////////////////////////////////////////////

	AppInfo mAppInfo = null;

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {
		// Each parsed row replaces the previous AppInfo, so if several rows arrive, getAppInfo
		// returns the last one.
		mAppInfo = new AppInfo(dbRow);
		return super.updateRow(dbRow, dbSubRow);
	}

	@Override
	public void onResult(int resultCode, Object extra) {
		super.onResult(resultCode, extra);
	}

	/**
	 * Builds a condition on originalProductId with single quotes doubled, e.g. ab'c becomes
	 * originalProductId='ab''c'; a null id becomes the text 'null' through String.valueOf.
	 */
	static String getEqualOriginalProductId(String originalProductId) {

		// 작은따옴표는 SQL 리터럴 규칙대로 이스케이프한다.
		return AppInfo.ORIGINAL_PRODUCT_ID + "=" + "'" + String.valueOf(originalProductId).replace("'", "''") + "'";
	}

	public static boolean insertIntoTable(DbRow dbRow) {
		// The row id is the decimal hashCode of the package name, e.g. "ab" gives 97*31+98 =
		// "3105"; different names with equal hash codes would share an id.
		dbRow.add("_id",
				String.format("%d", dbRow.getValue(AppInfo.PKG_NAME).hashCode()));

		// Hands DbManager the row together with the originalProductId condition; the result of
		// this call is not checked and the method returns true in every case.
		DbManager.getInstance().insertOrUpdate(
				MAIN_TABLE,
				dbRow,
				getEqualOriginalProductId(dbRow
						.getValue(AppInfo.ORIGINAL_PRODUCT_ID)));

		return true;
	}

}
