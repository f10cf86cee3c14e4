/*
 * Holds one store app's identifiers (product number, original product id, package name) plus
 * version codes, URL and title. Instances come from the main DB table, from a URL's query
 * parameters or from a Parcel. Each select method builds a WHERE clause around a quoted literal
 * passed through escapeQuote, reads only the first row, closes the cursor and returns null on a
 * null or empty result. Version lookups ask the PackageManager about the installed package, and
 * only the three identifier strings survive a Parcel round trip.
 */
package com.nhn.android.nstore.bo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.view.ServiceTypeCode;

//컨테이터성 정보 객체
public class AppKey implements Parcelable{
	private static final String TAG = "appstore/AppKey";
	
	/**
	 * Rebuilds keys through the Parcel constructor, which reads the fields in the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<AppKey> CREATOR = new Creator<AppKey>() {
		public AppKey createFromParcel(Parcel source) {
			return new AppKey(source);
		}
		
		public AppKey[] newArray(int size) {
			return new AppKey[size];
		}
	};
	
	int	mType = 0;
	public String	mProductNo = "";
	public String	mPkgName = "";
	public String mOriginalProductId = "";
	/**
	 * Installed version code; getPkgVerCode(Context) fills it in, and it stays 0 until something
	 * sets it.
	 */
	public int 		mPkgVerCode = 0;
	/**
	 * Release version code, filled from the appVersionCode column by two of the select methods.
	 */
	public int mRelVerCode=0;
	public String mRelVerName="";
	public String mUrl = "";
	public String mTitle = "";
	public AppKey(){}
	
	public AppKey(Parcel source) {
		readFromParcel(source);
	}
	
	/**
	 * Sets only the original product id; every other field keeps its empty-string or zero default.
	 */
	public AppKey(String AppId) {
		mOriginalProductId = AppId;
	}
	
	// SQL 문자열 리터럴 안의 작은따옴표를 이스케이프한다
	private static String escapeQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Like selectAppKeyByPackageName, but skips rows whose service status marks a developer
	 * deletion and fills only product number, package name and original id.
	 */
	public static AppKey selectAppKeyByPkgNameOnService (String pkgName){
		String [] columns = {"productNo", "originalProductId"};
		
		String whereClause = "pkgName='"+ escapeQuote(pkgName) +"'";
		// In SQL, NULL<>x is not true, so the explicit "is null" test is needed to keep rows that
		// have no status at all. For pkgName a'b the clause becomes pkgName='a''b' AND
		// (serviceStatusCode<>code OR serviceStatusCode is null).
		whereClause += " AND (serviceStatusCode<>" + ServiceTypeCode.DEVELOPER_DELETE.code + " OR ";
		whereClause += "serviceStatusCode is null" + ")";
		
		Cursor cursor = DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, whereClause);
	 
		AppKey appKey = null;
		
		if (cursor != null) {
			appKey = new AppKey();
			// Positions on the first row before reading; an empty result goes to the else branch,
			// which closes the cursor and returns null.
			cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				appKey.mProductNo = cursor.getString(cursor.getColumnIndex("productNo"));
				appKey.mPkgName = pkgName;
				appKey.mOriginalProductId= cursor.getString(cursor.getColumnIndex("originalProductId"));
				
				cursor.close();
			} else {
				cursor.close();
				appKey = null;
			}
		} else {
			NLogger.e(TAG, "No mached package name in DB");
			appKey = null;
		}
		return appKey;
	}
	
	
	/**
	 * Looks a row up by original product id and fills package name, product number, release
	 * version code and title. mPkgVerCode stays 0.
	 */
	public static AppKey selectAppKeyByAppId (String AppId){
		String [] columns = {"pkgName", "productNo", "appVersionCode", "productName"};
		String whereClause = "originalProductId='"+ escapeQuote(AppId) +"'";
		Cursor cursor = DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, whereClause);
	 
		AppKey appKey = null;
		
		if (cursor != null) {
			appKey = new AppKey();
			cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				appKey.mOriginalProductId = AppId;
				appKey.mPkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
				appKey.mProductNo = cursor.getString(cursor.getColumnIndex("productNo"));
				appKey.mRelVerCode = cursor.getInt(cursor.getColumnIndex("appVersionCode"));
				appKey.mTitle  = cursor.getString(cursor.getColumnIndex("productName"));
				cursor.close();
			} else {
				cursor.close();
				appKey = null;
			}
		} else {
			NLogger.e(TAG, "No mached package name in DB");
			appKey = null;
		}
		return appKey;
	}
	
	/**
	 * Same lookup keyed by package name; if several rows match, only the first one is used.
	 */
	public static AppKey selectAppKeyByPackageName (String pkgName){
		String [] columns = {"originalProductId", "productNo", "appVersionCode", "productName"};
		String whereClause = "pkgName='"+ escapeQuote(pkgName) +"'";
		Cursor cursor = DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, columns, whereClause);
	 
		AppKey appKey = null;
		
		if (cursor != null) {
			appKey = new AppKey();
			cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				appKey.mPkgName = pkgName;
				appKey.mOriginalProductId = cursor.getString(cursor.getColumnIndex("originalProductId"));
				appKey.mProductNo = cursor.getString(cursor.getColumnIndex("productNo"));
				appKey.mRelVerCode = cursor.getInt(cursor.getColumnIndex("appVersionCode"));
				appKey.mTitle  = cursor.getString(cursor.getColumnIndex("productName"));
				cursor.close();
			} else {
				cursor.close();
				appKey = null;
			}
		} else {
			NLogger.e(TAG, "No mached package name in DB");
			appKey = null;
		}
		return appKey;
	}
	/**
	 * Builds the WHERE fragment that picks a row by original product id; for A1 it gives
	 * originalProductId='A1'.
	 */
	public static String makePrimaryCondition(String originalProductId ) {
		return "originalProductId='"+ escapeQuote(originalProductId) +"'";
	}
	
	public  String getPrimaryCondition(){
		return makePrimaryCondition(mOriginalProductId);
	}
	
	/**
	 * Each parameter that is absent comes back as null and replaces the empty-string default. For
	 * a URL with only ?productNo=5 the key gets productNo "5" and null package name and id. null
	 * is returned only when all three parameters are missing.
	 */
	public static AppKey createByUrl(String url) {
		AppKey key = new AppKey();
		
		Uri uri = Uri.parse(url);
		key.mProductNo = uri.getQueryParameter("productNo");
		key.mPkgName = uri.getQueryParameter("pkgName");
		key.mOriginalProductId = uri.getQueryParameter("originalProductId");
		
		if(key.mProductNo == null && key.mOriginalProductId == null && key.mPkgName == null)
			return null;
		return key;
	}
	
	/**
	 * Returns the product number, the same value as getProductNo.
	 */
	public String getKey(){
		return mProductNo;
	}
	
	public String getProductNo () {
		return mProductNo;
	}
	
	public String getOriginalProductId () {
		return mOriginalProductId;
	}
	
	public String getPkgName() {
		return mPkgName;
	}
	
	/**
	 * Joins the original id and the installed versionCode with a dot; id A1 with versionCode 12
	 * gives "A1.12". Returns "" when the package is not installed.
	 */
	public String getAppId(Context ctx){
		PackageInfo packageInfo;
		String appId="";
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(mPkgName, 0);
			appId = mOriginalProductId+"."+Integer.toString(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appId;
	}
	
	/**
	 * Also stores the installed version in mPkgVerCode. Any exception, including an unknown
	 * package, yields "0" and leaves the field unchanged.
	 */
	public String getPkgVerCode(Context ctx){
		PackageInfo packageInfo;
		String pkgVerCode = "0";
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(mPkgName, 0);
			mPkgVerCode = packageInfo.versionCode;
			pkgVerCode = Integer.toString(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			pkgVerCode = "0";
		} catch (Exception e) {
			pkgVerCode = "0";
		}
		return pkgVerCode;
	}
	
	/**
	 * Static variant that returns 0 for an unknown package; only NameNotFoundException is caught
	 * here.
	 */
	public static int getPkgVerCode(Context ctx, String pkgName) {
		PackageInfo packageInfo;
		int pkgVerCode = 0;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
			pkgVerCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			pkgVerCode = 0;
		}
		 
		return pkgVerCode;
	}
	
	// Parcelable Implements -------------------------------------------------
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order productNo, originalProductId, pkgName must match readFromParcel. Version
		// codes, URL and title are not written, so an unparcelled key has their field defaults.
		dest.writeString(mProductNo);
		dest.writeString(mOriginalProductId);
		dest.writeString(mPkgName);
	}
	
	void readFromParcel (Parcel source) {
		mProductNo = source.readString();
		mOriginalProductId = source.readString();
		mPkgName = source.readString();
	}
}
