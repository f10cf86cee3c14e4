/*
 * Deprecated connector that asks getAppInfoList for the user's app codes and marks matching
 * MAIN_TABLE rows as waiting for an update download. requestAllAppCodeList builds a page-0 URL
 * with the login id, device id and report fields, filters "code" and "message", and maps /result
 * into totalCount and appcodes. For each parsed row, updateRow resets mUpdateCodeList. Only when
 * isRequestAll is false does it also read the row's first value as a JSON array of codes. Codes
 * starting with '1' only set the self-upgrade flag; every other code is kept in the list and its
 * table row gets the update-download status.
 */
package com.nhn.android.nstore.dao.devcenter;

import android.content.ContentValues;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.bo.AppKey;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated public class SimplePurchaseListConnector extends DevCenterBaseDataConnector {
	
	static String REQEUST_URL = API_HOST + "/getAppInfoList";
	
	boolean isRequestAll = false;
	
	boolean mIsUpdateList = false;
	
	boolean mIsSelfUpgrade = false;

	
	//최신 버전 정보.
    public int mAppStoreVerCode = 0;
    
    String[] mAllCodeList = null;
    
    Vector<String> mUpdateCodeList = null; 
    
	public SimplePurchaseListConnector() {
		
	}
	
	/**
	 * The page is fixed at "0", and the login id is appended raw rather than taken from the
	 * encoded mUserId.
	 */
	StringBuilder createStatusParam(int maxLength) {
		StringBuilder request = new StringBuilder();			
		request.append("page=");
		request.append("0");
		request.append("&userId=");
		request.append(LoginManager.getInstance().getNaverId());
		request.append("&deviceId=");
		request.append(mDeviceId);
       return request; 
	}
	
	
	public boolean requestAllAppCodeList(JSONDataConnectorListener onParseListener) {
		isRequestAll = true;
		
		String[] JNODES = { "code", "message" };
		String[] JSUBNODES = {"totalCount","appcodes"};
		
		setNodeFilters(JNODES);
		setJPathNodeList("/result", JSUBNODES);		
   	    		
		// The report fields (model, age, sex, OS, telecom) are appended after the user parameters.
		mRequestURL = REQEUST_URL + "?" + attachReportParam(createStatusParam(30)).toString();

		return open(onParseListener);
	}
	
	public String[] getAllCodeList() {
		return mAllCodeList;
	}
	
	public boolean isSelfUpgrade(){
		return mIsSelfUpgrade;
	}
	
	@Override
	public boolean open(JSONDataConnectorListener onParseListener) {
		boolean ret = super.open(onParseListener);
		AppCoreService.getInstance().registerToMsgWnd(this, onParseListener);
		return ret;
	}
	
	/**
	 * Returns 0 before any row has been parsed, since the list starts as null.
	 */
	public int getUpdatedCount() {
		if(mUpdateCodeList == null)
			return 0;
		
		return mUpdateCodeList.size();
	}

	@Override
	protected boolean updateNode(NameValuePair nameValue) {
		return super.updateNode(nameValue);
	}
	
	@Override
	protected boolean updateRow(DbRow row, DbRow subRow) {
		// The list is replaced on every row, so getUpdatedCount reflects only the last row parsed.
		mUpdateCodeList = new Vector<String>();
		if (!isRequestAll) {

			mUpdateCodeList = new Vector<String>();
			try {
				JSONArray jsonArray = new JSONArray(row.getValue(0));
				for (int i = 0; i < jsonArray.length(); i++) {
					String appCode = (String) jsonArray.get(i);

					if (appCode.startsWith("1")) {
						mIsSelfUpgrade = true;
					} else {
						mUpdateCodeList.add(appCode);
						
						// The key runs from the first '.' to the end, keeping the dot; for
						// example, "2.abc" gives ".abc".
						String key = appCode.substring(appCode.indexOf('.'));
						try {
							ContentValues cv = new ContentValues();
							// Sets pkgStatus to STATUS_UPDATE_DOWNLOAD (code 7). A failed update
							// is printed and the loop moves on to the next code.
							cv.put("pkgStatus", PackageInstallStatus.STATUS_UPDATE_DOWNLOAD.getStatusCode());
							DbManager.getInstance().getDB()
									.update(MAIN_TABLE, cv, AppKey.makePrimaryCondition(key), null);
									
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return super.updateRow(row, subRow);
	}

	@Override
	public void onResult(int what, Object object) {
		super.onResult(what, object);
	}

}
