/*
 * Sends one report URL per session through HttpSession, with a Cookie value built from the login
 * cookie and the NNB value that Lcs caches. The static map keeps each instance reachable from
 * sendReport until its handler's onResult removes it and closes the session. mBCooike is read once
 * when the class initialises, so StorePreferenceManager must be initialised before the class is
 * first used.
 */
package com.nhn.android.nstore.stats;

import android.text.TextUtils;

import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpSession;
import com.nhn.android.network.HttpSessionHandler;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class ReportConnection {
	public static Map<HttpSession,ReportConnection> mConnectionList =  new HashMap<HttpSession, ReportConnection>();
	public static String mBCooike = StorePreferenceManager.getStringValue(StorePreferenceManager.PREF_KEY_LCS_BCOOKIE_DATA, null);
	public boolean mUseLoginCookie = true;
	public boolean mUseBCookie = true;
	
	public HttpSession mHttpSessoin = null;
	public ReportConnection() {
		mHttpSessoin = new HttpSession(mHttpSessionHandler);
		mHttpSessoin.create();
	}
	
	public boolean sendReport(String url) {
		// The login cookie comes first, then "NNB=" followed by the cached value. Either part is
		// left out when its flag is off or its value is empty or null.
		String cookie = "";
		if( mUseLoginCookie && !TextUtils.isEmpty(LoginManager.getInstance().getCookie()))
			cookie += LoginManager.getInstance().getCookie();
		
		if( mUseBCookie && mBCooike != null ) {
			cookie += "NNB=";
			cookie += mBCooike;
		}
		
		mHttpSessoin.mCookie = cookie;
		
		mConnectionList.put(mHttpSessoin,this);
		
		return mHttpSessoin.open(url);
	}
	
	final HttpSessionHandler mHttpSessionHandler = new HttpSessionHandler() {

		@Override
		public void onProgress(int conuid, Object msg) {
		}

		@Override
		public void onResult(int resultCode, Object param) {
			mConnectionList.remove(mHttpSessoin);
			mHttpSessoin.close();
			mHttpSessoin =  null;
		}
	};
}
