package com.nhn.android.nstore.dao.devcenter;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 업데이트 목록을 가져오는 Api 프로토콜이다.
 */
public class UpdateAppListConnector extends DevCenterBaseDataConnector {
	/**
	 * Sent as the single-element "version" array in the request body.
	 */
	private static final String VERSION_SIMPLE = "simple";
	private static final String REQUEST_URL = AppstoreAppConfig.getInstance().getValue("dev-myupdate", API_HOST + "/appStoreApp/appStore/getLatestAppInfo.json");
	/**
	 * Fields read from each element under "/result". updateRow depends on all three being present.
	 */
	private static final String[] NODES = {"appId", "packageName", "appVersionCode"};
	String mTotalCount;
	
	// 가져오기 처리 중인지를 표시한다.
	boolean mIsProcessing = false;
	
	// 업데이트 가능한 앱 목록을 가지고 있는다.
	List<String> mUpdatableAppList = new ArrayList<String>();
	
	public UpdateAppListConnector() {
		NStoreBaseDataConnector.createTable(); // 커넥터가 생성될 때에 테이블 생성
		mMethod = METHOD_POST; // POST 로 전송
	}
	
	/**
	 * 가져오기 처리 중인지 확인한다.
	 * @return true: 가져오기 처리 중
	 * 			false: 가져오기 처리중이 아님 (완료되었거나 시작되지 않음)
	 */
	public boolean isProcessing() {
		return mIsProcessing;
	}
	
	/**
	 * 업데이트 가능한 패키지명 리스트 리턴
	 */
	public List<String> getUpdatableAppList() {
		return mUpdatableAppList;
	}
	
	/**
	 * 업데이트 가능한 앱의 갯수를 리턴
	 */
	public int getUpdatableAppCount() {
		return mUpdatableAppList != null ? mUpdatableAppList.size() : 0;
	}
	
	@Override
	public boolean open(JSONDataConnectorListener handler) {
		boolean result = false;
		
		// Stays true until close() resets it.
		mIsProcessing = true;
		String[] JNODES = {"code", "message"};
		
		// Post 전송을 위한 json 데이터 생성
		JSONObject object = new JSONObject();
		try {
			object.put("packageNames", SmartPhoneCareUtil.getInstalledAppPkgNames(AppContextHolder.get()));
			// memberId and version go out as one-element arrays, not plain strings.
			object.put("memberId", new JSONArray().put(this.mUserId));
			object.put("version", new JSONArray().put(VERSION_SIMPLE));
		} catch (final JSONException je) {
			je.printStackTrace();
			return result;
		}
		
		mRequestContent = object.toString();
		mRequestContentType = "application/json;CHARSET=UTF-8"; // 이 콘텐트 타입으로 쏴야한다.
		
		this.setNodeFilters(JNODES);
		// Each element of the "/result" array becomes one DbRow passed to updateRow.
		this.setJPathNodeList("/result", NODES);
		
		mRequestURL = REQUEST_URL;
		result = super.open(handler);
		
		return result;
	}
	
	@Override
	public void close() {
		// getUpdatableAppList() hands out this same list, so callers holding it see it emptied
		// here.
		mIsProcessing = false;
		mUpdatableAppList.clear();
		super.close();
	}
	
	@Override
	protected boolean updateNode(NameValuePair pair) {
		return super.updateNode(pair);
	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {
		// The renames must come before the reads below, which use the new names. The row is also
		// stored under these column names.
		dbRow.replaceName("appId", "originalProductId");
		dbRow.replaceName("packageName", "pkgName");
		
		String appId = dbRow.getValue("originalProductId");
		String pkgName = dbRow.getValue("pkgName");

		// 설치된 앱의 버전을 조회하여 최신 버전보다 낮다면 업데이트 가능한 앱이다.
		int installedVersionCode = AppCheckUtil.getInstalledVersionCode(pkgName, AppContextHolder.get());
		// Throws NumberFormatException if appVersionCode is missing or not numeric.
		int recentVersionCode = Integer.parseInt(dbRow.getValue("appVersionCode"));
		
		// installedVersionCode 가 -1 인 경우는 업데이트 가능한 앱에 넣지 않는다.
		if (installedVersionCode != -1
				&& installedVersionCode < recentVersionCode
				&& mUpdatableAppList != null
				&& !mUpdatableAppList.contains(pkgName)) {
			mUpdatableAppList.add(pkgName);
		}
		
		// Keyed by appId, so a repeated appId overwrites the earlier row.
		DbManager.getInstance().insertOrUpdate(MAIN_TABLE, dbRow, AppKey.makePrimaryCondition(appId));
		return super.updateRow(dbRow, dbSubRow);
	}

	@Override
	public void onResult(int result, Object _obj) {
		super.onResult(result, _obj);
	}

	@Override
	public void onStartParse() {
		// All writes made by updateRow during parsing share this one transaction and commit
		// together in onEndParse.
		DbManager.getInstance().getDB().beginTransaction();
		super.onStartParse();
	}

	@Override
	public void onEndParse() {
		try {
			// endTransaction runs in finally so the transaction is closed even if marking success
			// throws.
			DbManager.getInstance().getDB().setTransactionSuccessful();
		} finally {
			DbManager.getInstance().getDB().endTransaction();	
		}
		super.onEndParse();
	}
}
