/*
 * Wraps one database row of app information and names its columns; get reads a column by one of
 * the constant names.
 */
package com.nhn.android.nstore.naverappcenter;

import com.nhn.android.apptoolkit.DbRow;

public class NaverAppInfo {
	DbRow mDbRow = null;
	
	public static final String ID = "_id";
    public static final String PKG_INSTALL_STATUS = "pkgStatus";
    public static final String APP_ID="appId";
    public static final String APP_TYPE="appType";
    public static final String APP_NAME="appNm";
    public static final String PACKAGE_NAME="pkgNm";
    public static final String PRICE="appPrc";
    public static final String FILE_SIZE="fileSize";
    public static final String VERSION_CODE="appVerCd";
    public static final String VERSION_NAME="verNm";
    public static final String DIGEST="appDigest";
    public static final String THUMB_URL="appThmnlImgUrl";
    public static final String LAST_UPDATE_DATE="modYmdt";
    
    public NaverAppInfo(DbRow dbRow) {
    	mDbRow = dbRow;    	
    }
    
    /**
     * With a row present, the value is returned exactly as getValue gives it. Without one, an
     * empty DbRow is created and kept, and a null value becomes "".
     */
    public String get(String column) {
    	String result = "";
    	if(mDbRow != null) {
    		result = mDbRow.getValue(column);
    	} else {
    		mDbRow = new DbRow();
    		result = mDbRow.getValue(column) == null ? "" : mDbRow.getValue(column);
    	}
    	return result; 
    }
}
