/*
 * Serializable holder for an app download URL and version code. Its helpers read the URL's last
 * path segment and percent-encode a file name inside the URL in place.
 */
package com.nhn.android.appstore.api.model;

import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppDownloadUrlResult implements Serializable {
	private static final String TAG = "appstore/AppDownloadUrlResult";
	
	private static final long serialVersionUID = 6809721650614680089L;
	
	String appDownloadUrl;
	int appVersionCode;

	public String getAppDownloadUrl() {
		return this.appDownloadUrl;
	}

	public int getAppVersionCode() {
		return this.appVersionCode;
	}

	public void setAppDownloadUrl(String _appDownloadUrl) {
		appDownloadUrl = _appDownloadUrl;
	}

	public void setAppVersionCode(int _appVersionCode) {
		appVersionCode = _appVersionCode;
	}
	
	/**
	 * Example: "my app.apk" encodes to "my+app.apk", the '+' becomes "%20", and every occurrence
	 * of the raw name in the URL is replaced. A null or empty URL is left untouched.
	 */
	public void replace(String fileName){
		if(!TextUtils.isEmpty(appDownloadUrl)){
			try {
		    	String encodeFileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		    	appDownloadUrl = appDownloadUrl.replace(fileName, encodeFileName);
			} catch (UnsupportedEncodingException e) {
				NLogger.e(TAG,"downloadUrl encode Exception ",e);
			}			
		}
	}
	
	/**
	 * Uri.getLastPathSegment returns the decoded segment, or null when the URL has no path.
	 */
	public  String getFileNameFromUrl(){
		Uri uri = Uri.parse(appDownloadUrl);
		return uri.getLastPathSegment();
	}
	 
}
