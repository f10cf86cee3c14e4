/*
 * Fetches the login certification XML for the current login cookie and copies selected fields into
 * the connector and into store preferences. open prepares the request: it creates the connector,
 * registers the handler, takes the cookie, sets the URL and maps eight columns under
 * /NAVER_LOGIN_CERTIFICATION/BODY, then hands off to the base open. updateRow reads those columns
 * from a row, sets mIsRealUser and saves the id number, birthday and gender under the preference
 * keys keynidNo, keyBirthDay and keyGender.
 */
package com.nhn.android.nstore.dao.user;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.base.dao.HttpXmlDataConnector;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.shared.StorePreferenceManager;

@Deprecated
public class LoginCertificationConnector extends HttpXmlDataConnector {
	private static String URL="https://login.example/nidapi/checklogin_api.nhn?code=AAC_checklogin_04";
	
	/**
	 * Starts false; a row without NID_REALNM leaves the previous value in place.
	 */
	boolean mIsRealUser = false;
	public boolean mOpenMiniBrowser = true;
	/**
	 * Empty until a row supplies a birthday; holds the last one stored.
	 */
	String mBirthDay="";
	
	public LoginCertificationConnector(){
	}
	
	public boolean isRealUser(){
		return mIsRealUser;
	}
	
	/**
	 * The handler is registered and the cookie taken before super.open, which sends the request;
	 * its result is returned unchanged.
	 */
	public boolean open(ListConnectionHandler listConnectionHandler){
		create(true);
		AppCoreService.getInstance().registerToMsgWnd(this, listConnectionHandler);
		mCookie = LoginManager.getInstance().getCookie();

		XPathColumnList columnList = XPathColumnList.newInstance();
		
		mRequestURL=URL;
		// Each column name matches its XPath, which is read relative to the BODY node set below.
		columnList.addColumnXPath("NID_ID", "NID_ID");
		columnList.addColumnXPath("NID_REALNM", "NID_REALNM");
		columnList.addColumnXPath("NID_BIRTHDAY", "NID_BIRTHDAY");
		columnList.addColumnXPath("NID_SEX", "NID_SEX");
		columnList.addColumnXPath("NID_ID_NO", "NID_ID_NO");
		columnList.addColumnXPath("ISGROUPID", "ISGROUPID");
		columnList.addColumnXPath("NID_MEMBERID_BIRTHDAY", "NID_MEMBERID_BIRTHDAY");
		columnList.addColumnXPath("NID_MEMBERID_SEX", "NID_MEMBERID_SEX");
		
		setXPathColumn("/NAVER_LOGIN_CERTIFICATION/BODY", columnList);
		
		return super.open(listConnectionHandler);
	}
	
	protected boolean updateRow(DbRow mainRow, DbRow subRow){
		final String REAL_USER = "NID_REALNM";
		// 실명 인증(본인확인) 여부
		// Y면 인증, N면 미인증
		String realUser = mainRow.getValue(REAL_USER);
		// Only the exact value "Y" counts as verified, so "N" or any other value sets false.
		if (realUser != null) {
			mIsRealUser = realUser.equals("Y");
		}
		String nidNo = mainRow.getValue("NID_ID_NO");
		if(nidNo!=null){
			StorePreferenceManager.setStringValue("keynidNo", nidNo);
		}
		
    	String gender = mainRow.getValue("NID_SEX");
    	String birthday = mainRow.getValue("NID_BIRTHDAY");
    	String isGroup = mainRow.getValue("ISGROUPID");
    	// For group IDs (ISGROUPID "YES" in any case, e.g. "yes"), the member birthday and sex
    	// replace the plain ones even when they are null, and then nothing is saved for them.
    	if(isGroup!=null && isGroup.equalsIgnoreCase("YES")){
    		birthday = mainRow.getValue("NID_MEMBERID_BIRTHDAY");
    		gender = mainRow.getValue("NID_MEMBERID_SEX");
    	}
    	
    	if(birthday!=null){
    		mBirthDay = birthday;
    		StorePreferenceManager.setStringValue("keyBirthDay", mBirthDay);
    	}
    	if(gender!=null){
    		// Saved in lower case, so "M" is stored as "m".
    		StorePreferenceManager.setStringValue("keyGender", gender.toLowerCase());
    	}
		// Returns true whether or not any field was present.
		return true;
	}
	
	public void onResult(int cmd, Object param){
		super.onResult(cmd, param);
	}
}
