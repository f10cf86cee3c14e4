/*
 * Holds one process-wide flag in a single eagerly created instance; the flag starts true, any
 * caller can set it, and setAsDefaultIsOpenedAppstoreApp puts it back to true.
 */
package com.nhn.android.appstore.common.util;

/**
 * 
 * global 변수를 담는 클래스.
 * 
 */
public class GlobalVariableHolder {

	private static final GlobalVariableHolder instance = new GlobalVariableHolder();

	public static GlobalVariableHolder getInstance() {
		return instance;
	}
	
	public void setIsOpenedAppstoreApp(boolean isOpenedAppstoreApp) {
		this.isOpenedAppstoreApp = isOpenedAppstoreApp;
	}
	
	/**
	 * isOpenedAppstoreApp 값을 기본값(true)으로 되돌린다.
	 */
	public void setAsDefaultIsOpenedAppstoreApp() {
		this.isOpenedAppstoreApp = true;
	}

	public boolean getIsOpenedAppstoreApp() {
		return isOpenedAppstoreApp;
	}
	
	private boolean isOpenedAppstoreApp = true;

}
