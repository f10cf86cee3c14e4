/*
 * A read-only view over one parsed profile row, looked up with the KEY_ constants.
 */
package com.nhn.android.nstore.dao;

import com.nhn.android.apptoolkit.DbRow;

/**
 * 프로파일 정보 (id, nickname, photo_url)
 **/
public class MyProfile {

	public static final String KEY_PHOTO_URL = "photo_url";
	public static final String KEY_NICK_NAME = "nickname";
	public static final String KEY_ID = "id";

	
	DbRow mDbRow = null;

	public MyProfile(DbRow row){
		mDbRow = row;
	}
	
	/**
	 * Returns null for any key when the row given to the constructor was null.
	 */
	public String get(String key){
		return mDbRow == null ? null : mDbRow.getValue(key);
	}

}
