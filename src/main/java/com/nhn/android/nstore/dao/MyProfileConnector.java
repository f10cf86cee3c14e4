/*
 * Fetches the signed-in user's profile by sending the site's browser cookie and keeps the parsed
 * result as a MyProfile. open copies the cookie from the WebView CookieManager, installs the XPath
 * mapping and opens the URL. updateRow wraps the parsed row, and getMyProfile returns it
 * afterwards.
 */
package com.nhn.android.nstore.dao;

import android.webkit.CookieManager;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;

/**
 * 프로파일 커넥터 
 **/
public class MyProfileConnector extends ListConnection {

	static final String URL=AppstoreAppConfig.getInstance().getValue("my-profile", "https://nid.naver.com/nidapi/getUserProfileByCookie.nhn");
	MyProfile myProfile = null;
	
	String[] JNODES = new String[]{ 
		MyProfile.KEY_ID
		,MyProfile.KEY_NICK_NAME
		,MyProfile.KEY_PHOTO_URL
	};
	
	public boolean create() {
		super.create(false);
		return false;
	}


	public boolean open() {
		CookieManager cookieManager = CookieManager.getInstance();
		// The cookie is read before openURL so the request is made with the current cookie.
		mCookie = cookieManager.getCookie("naver.com");		
		
		setXPathFilter();
		return openURL(URL, 0);
	}

	private void setXPathFilter(){
		// Set XPath Filter
		XPathColumnList xcList = XPathColumnList.newInstance();
		xcList.create("message/userinfo");
		xcList.addColumnXPath(MyProfile.KEY_ID			, MyProfile.KEY_ID);
		xcList.addColumnXPath(MyProfile.KEY_NICK_NAME	, MyProfile.KEY_NICK_NAME);
		xcList.addColumnXPath(MyProfile.KEY_PHOTO_URL	, MyProfile.KEY_PHOTO_URL);
		// Each child element of /message/userinfo maps to a column of the same name, matching the
		// MyProfile keys.
		setXPathColumn("/message/userinfo", xcList);		
	}
	
	protected boolean updateRow(DbRow row, DbRow sub){
		
		// Replaced on every parsed row, so if there are several rows the last one wins.
		// getMyProfile returns null until a row arrives.
		myProfile = new MyProfile(row);
		
		return super.updateRow(row, sub);
	}
	
	public MyProfile getMyProfile() {
		return myProfile;
	}

	public void onResult(int status, Object userInfo){		
		super.onResult(status, userInfo);
	}

}
