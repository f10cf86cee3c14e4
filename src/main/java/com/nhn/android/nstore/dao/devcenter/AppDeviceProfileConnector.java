/*
 * Requests app profiles from the dev-center profile API, either for one app described by an
 * AppInfo or for several ids at once. Each result row becomes an AppDeviceProfile stored under its
 * app id. Both request methods build a URL with user, device and report parameters, set NODES
 * under /result, and open the connection; open also registers with the message window, and close
 * unregisters. After the rows arrive, updateInstallInfo writes each profile's file size into the
 * local main table in one transaction, and updateFileSize copies the sizes into a map the caller
 * supplies.
 */
package com.nhn.android.nstore.dao.devcenter;

import android.database.DatabaseUtils;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.AppInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppDeviceProfileConnector extends DevCenterBaseDataConnector {

	/**
	 * Keyed by appId; a repeated id replaces the earlier profile.
	 */
	public Map<String, AppDeviceProfile> mAppDeviceProfileMap = new HashMap<String, AppDeviceProfile>();
	/**
	 * Like mAppId and mMessage, this holds only the most recently parsed row.
	 */
	public AppDeviceProfile mAppDeviceProfile = null;
	public String mAppId;

	/**
	 * Fields extracted from each /result entry into the DbRow that updateRow receives.
	 */
	String[] NODES = { AppDeviceProfile.APP_ID, AppDeviceProfile.PERMISSIONS, AppDeviceProfile.MIN_SDK,
			AppDeviceProfile.MAX_SDK, AppDeviceProfile.VERSION_NAME, AppDeviceProfile.VERSION_CODE,
			AppDeviceProfile.PACKAGE_NAME, AppDeviceProfile.DOWNLOAD_URL, AppDeviceProfile.FILE_SIZE,
			AppDeviceProfile.STATUS, AppDeviceProfile.PRICE, AppDeviceProfile.SUPPORTED_TERMINAL,
			AppDeviceProfile.IS_PURCHASED, AppDeviceProfile.REASON_CODE, AppDeviceProfile.REASON_MESSAGE,
			AppDeviceProfile.THUMB_IMG_URL, AppDeviceProfile.PURCHASED_DATE };

	private String mMessage = null;

	/**
	 * 오류 메시지가 있을 시 노출
	 */
	public String getMessage() {
		return mMessage;
	}

	StringBuilder createProfileParam(AppInfo appInfo) {
		StringBuilder sb = new StringBuilder();
		// Values are appended as they are; for example, product 123 at version 5 gives
		// appIds=123&appVerCd=5&userId=…&deviceId=….
		sb.append("appIds=").append(appInfo.get("originalProductId"));
		sb.append("&appVerCd=").append(appInfo.get("insverCode"));
		sb.append("&userId=").append(mUserId);
		sb.append("&deviceId=").append(mDeviceId);
		return sb;
	}

	StringBuilder createProfilesParam(String appIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("appIds=").append(appIds);
		sb.append("&userId=").append(mUserId);
		sb.append("&deviceId=").append(mDeviceId);
		return sb;
	}

	/**
	 * api : 다중 조회
	 */
	public boolean requestProfiles(JSONDataConnectorListener handler, String appids) {
		// The config key "dev-devprofile" overrides the default URL. The single and multiple
		// requests hit the same endpoint and differ only in their parameters: only the single
		// request sends appVerCd.
		String url = AppstoreAppConfig.getInstance().getValue("dev-devprofile",
				API_HOST + "/appStoreApp/appStore/getAppProfiles.json");
		mRequestURL = url + "?"
				+ attachReportParam(createProfilesParam(appids)).toString();
		setJPathNodeList("/result", NODES);
		return open(handler);
	}

	/**
	 * api : 단건 조회
	 */
	public boolean requestProfile(AppInfo appInfo, JSONDataConnectorListener handler) {
		String url = AppstoreAppConfig.getInstance().getValue("dev-devprofile",
				API_HOST + "/appStoreApp/appStore/getAppProfiles.json");
		mRequestURL = url + "?"
				+ attachReportParam(createProfileParam(appInfo)).toString();
		setJPathNodeList("/result", NODES);
		return open(handler);
	}

	@Override
	public boolean open(JSONDataConnectorListener handler) {
		boolean result = super.open(handler);
		// Registers after super.open whatever its result; close removes the registration.
		AppCoreService.getInstance().registerToMsgWnd(this, handler);

		return result;
	}

	@Override
	protected boolean updateNode(NameValuePair nodeValuePair) {
		return super.updateNode(nodeValuePair);
	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow subDbRow) {

		// Each row overwrites the message and app id, so after several rows they hold the last
		// row's values.
		mMessage = dbRow.getValue("message");
		mAppId = dbRow.getValue(AppDeviceProfile.APP_ID);
		mAppDeviceProfile = new AppDeviceProfile(dbRow);

		// Parses the row a second time, so the map entry and mAppDeviceProfile are separate
		// objects and changing one does not affect the other.
		mAppDeviceProfileMap.put(mAppId, new AppDeviceProfile(dbRow));

		return super.updateRow(dbRow, subDbRow);
	}

	/**
	 * 조회한 파일 크기를 로컬 테이블에 저장
	 */
	public void updateInstallInfo() {
		// With an empty map no transaction is started.
		if (!mAppDeviceProfileMap.isEmpty()) {
			Iterator<String> keyset = mAppDeviceProfileMap.keySet().iterator();
			DbManager.getInstance().getDB().beginTransaction();
			while (keyset.hasNext()) {
				String appId = keyset.next();

				AppDeviceProfile appProfile = mAppDeviceProfileMap.get(appId);
				DbRow row = new DbRow();
				row.add("originalProductId", appId);
				row.add("fileSize", String.valueOf(appProfile.mFileSize));
				// sqlEscapeString quotes the id and doubles quotes inside it; for example, 12'3
				// becomes originalProductId='12''3'.
				String conditon = String.format("%s=%s", "originalProductId",
						DatabaseUtils.sqlEscapeString(String.valueOf(appId)));
				DbManager.getInstance().insertOrUpdate(MAIN_TABLE, row, conditon);

			}

			try {
				// The transaction is marked successful only after every row is written; in the
				// finally block, Android's endTransaction then commits, or rolls back if it was
				// never marked.
				DbManager.getInstance().getDB().setTransactionSuccessful();
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			finally {
				if (DbManager.getInstance().getDB() != null) {
					DbManager.getInstance().getDB().endTransaction();
				}
			}
		}
	}

	/**
	 * 조회한 파일 크기를 map 에 담기
	 */
	public void updateFileSize(Map<String, String> map) {

		// A null map does nothing. Keys already in the map are overwritten, and each size is
		// stored as a decimal string.
		if (map != null) {
			Iterator<String> keyset = mAppDeviceProfileMap.keySet().iterator();

			while (keyset.hasNext()) {
				String appId = keyset.next();
				AppDeviceProfile appProfile = mAppDeviceProfileMap.get(appId);
				map.put(appId, String.valueOf(appProfile.mFileSize));
			}
		}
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
