/*
 * Fetches a session token and whether the account uses dual lock. open sends the user id with the
 * login cookie and asks for the sessionKey and dualPassword nodes under /result. updateRow parses
 * each node as its own JSON object with code and data fields, and the two getters expose the
 * outcome.
 */
package com.nhn.android.nstore.dao.common;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.dao.devcenter.DevCenterBaseDataConnector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description    : 앱스토어 내 제약된 서비스 접속을 위해 필요한 session key와 두잠금 사용여부를 얻기 위해 호출한다.
 */
public class GetDuallockSessionKey extends DevCenterBaseDataConnector {

	String URL = "/appStoreApp/appStore/getDualLockSessionToken.json";
	String URL_PARAM = "?userId=%s";
	int resultMessageCode = -1;
	String mSessionKey = null;
	boolean mIsDuallockUser = false;
	String[] mNodes = {"sessionKey","dualPassword"};
	public GetDuallockSessionKey() {
		
	}
	

	public String getSessionKey() {		
		return mSessionKey;
	}
	
	public boolean isDuallockUser() {		
		return mIsDuallockUser;
	}
	
	
	String[] mSubNodes = { "message", "code", "data" };
	@Override
	public boolean open(JSONDataConnectorListener handler) {

		String requestUrl = AppstoreAppConfig.getInstance().getValue("duallock-session", API_HOST + URL);
		requestUrl = requestUrl + URL_PARAM;
		mRequestURL = String.format(requestUrl, LoginManager.getInstance().getNaverId());
		mCookie = LoginManager.getInstance().getCookie();
		setJPathNodeList("/result", mNodes);
		return super.open(handler);

	}

	@Override
	protected boolean updateRow(DbRow dbRow, DbRow dbSubRow) {

		// Each value is itself a JSON text with code and data fields, so each is parsed again
		// below.
		String sessionKey = dbRow.getValue("sessionKey");
		String dualPassword = dbRow.getValue("dualPassword");
		
		JSONObject sesseion = null;
		JSONObject dual = null;
		try{
			sesseion =  new JSONObject(sessionKey);
			
			String sessionCode = sesseion.getString("code");
			
			// A code of "00" keeps data as the key; any other code leaves the key null.
			if("00".equalsIgnoreCase(sessionCode)){
				String sessionkey = sesseion.getString("data");
				if(sessionkey != null)
					mSessionKey = sessionkey;
				else{
					mSessionKey = null;
				}
			}else{
				mSessionKey = null;
			}
			
			dual =  new JSONObject(dualPassword);
			
			String dualCode = dual.getString("code");
			
			if("00".equalsIgnoreCase(dualCode)){
				String dualValue = dual.getString("data");
				if(dualValue != null)
					mIsDuallockUser = "Y".equalsIgnoreCase(dualValue) ? true: false;
				else{
					mIsDuallockUser = false;
				}
			}else{
				mIsDuallockUser = false;
			}
			
		}catch(JSONException e){
			mSessionKey = null;
			mIsDuallockUser = true;
			e.printStackTrace();
		}
		
		
		
		return true;
	}
}
