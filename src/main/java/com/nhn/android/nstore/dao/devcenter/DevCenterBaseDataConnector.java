/*
 * Shared base for the devcenter JSON connectors. The constructor captures a URL-encoded login id,
 * the hashed device id and the login cookie, and subclasses copy these into request URLs through
 * addUserParam or their own builders. attachReportParam appends device and profile report fields
 * to a URL being built. During parsing, updateNode records the "code" and "message" values before
 * handing each node to the parent class. open replaces mRequestURL with the result of
 * AppStoreMACManager.getEncryptUrl, so a subclass must set the full URL before it calls open; if
 * that step throws, open returns false and nothing is opened.
 */
package com.nhn.android.nstore.dao.devcenter;

import android.os.Build;

import com.nhn.android.appstore.common.security.AppStoreMACManager;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.baseapi.NameValuePair;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class DevCenterBaseDataConnector extends HttpJsonDataConnector {

	public static final String NSTORE_APP_ID = "1";
	/**
	 * Read from the config key "apigw-host"; the literal is only the fallback when that key has no
	 * value.
	 */
	public static String API_HOST = AppstoreAppConfig.getInstance().getValue("apigw-host", "http://api.appstore.example");
	public static String MAIN_TABLE = NStoreBaseDataConnector.MAIN_TABLE;;
	public String mCode = "0";
	public String mMessage = "";
	public String mUserId = "";
	String mDeviceId = "";
	
	public DevCenterBaseDataConnector() {
		
		mUserId = "";
		
		try {			
			// A user counts only when logged in with a non-empty id; every other case leaves
			// mUserId empty, because encoding "" gives "".
			if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getNaverId().length() > 0) {				
				mUserId = URLEncoder.encode(""+LoginManager.getInstance().getNaverId(), "UTF-8");
			} else {
				mUserId = URLEncoder.encode("", "UTF-8");
			}
			
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 encoding fails, mUserId is left empty, so addUserParam omits the user part.
			e.printStackTrace();
			mUserId = "";
		}
		
		mDeviceId = DeviceInfo.getHashedDeviceID();
		mCookie = LoginManager.getInstance().getCookie();
		
	}
	
	/**
	 * Subtracts the year text before the first '-' from the current year, so a birth string
	 * starting "1990-" gives the current year minus 1990. Date.getYear counts from 1900, which is
	 * why 1900 is added back. The default placeholder "1900-00-00", null, a string with no '-', or
	 * a non-numeric year all give 0.
	 */
	public static int getUserAge(String birth) {
		int age = 0;
		if (birth!=null && !"1900-00-00".equals(birth)){
			try{
				String year = birth.substring(0, birth.indexOf("-"));
				Date dt = new Date();
				age = (dt.getYear()+1900) - Integer.valueOf(year);
			}catch (Exception e){}
		}

		return age;
	}
	
	protected StringBuilder attachReportParam(StringBuilder buf){
		String strGender = StorePreferenceManager.getStringValue("keyGender","u");
		String strBirth = StorePreferenceManager.getStringValue("keyBirthDay","1900-00-00");
		
		buf.append("&report.model=");
		buf.append(URLEncoder.encode(Build.MODEL));
		buf.append("&report.age=");
		buf.append(getUserAge(strBirth));
		buf.append("&report.sex="+strGender);
		buf.append("&report.os=");
		buf.append(Build.VERSION.RELEASE);
		buf.append("&report.telecom=");
		buf.append(NetworkUtil.getVendorType());
			
		return buf;
	}
	
	/**
	 * mCode starts as "0", so this returns 0 until a "code" node is parsed; a non-numeric code
	 * throws NumberFormatException.
	 */
	public int getCode() {
		return Integer.parseInt(mCode);
	}
	
	/**
	 * The user id is added only when non-empty. The return value is the builder's total length
	 * after the append, not the number of characters added.
	 */
	protected int addUserParam(StringBuilder request) {
		request.append("appId=");
		request.append(NSTORE_APP_ID);
		if (mUserId.length()>0) {
			request.append("&usedId=");
			request.append(mUserId);
		}
		request.append("&deviceId=");	
		request.append(mDeviceId);
		
		return request.length();
	}
	
	@Override
	protected boolean updateNode(NameValuePair nameValue) {
		// Keeps the last "code" and "message" values seen, then always delegates so the parent
		// still processes the node.
		if ( nameValue.mName.equals("code") ) {			
			mCode = nameValue.mValue;
		} else if ( nameValue.mName.equals("message") ) {
			mMessage = nameValue.mValue;
		}
		return super.updateNode(nameValue);
	} 
	
	
	@Override
	public boolean open(JSONDataConnectorListener onParseListener) {
		try {
			// Encryption runs on every open, so calling open twice encrypts an already encrypted
			// URL.
			mRequestURL = AppStoreMACManager.getEncryptUrl(mRequestURL);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return super.open(onParseListener);
	}
	
	
}
