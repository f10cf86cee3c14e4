/*
 * Holds a real-name certification outcome, set only through its constructors. isSuccess returns
 * the stored flag, and isRealName is true only when realNameYn equals "Y", so the no-argument and
 * one-argument constructors leave it false.
 */
package com.nhn.android.appstore.api;

import android.text.TextUtils;

public class LoginCertificationApiResult {
	private boolean isSuccessApiResult;
	private String realNameYn;
	private String nidNo;
	private String gender;
	private String birth;
	private String groupIdYn;
	
	public LoginCertificationApiResult() {
		
	}

	public LoginCertificationApiResult(boolean isSuccessApiResult) {
		this.isSuccessApiResult = isSuccessApiResult;
	}
	
	public LoginCertificationApiResult(boolean isSuccessApiResult, String realNameYn, String nidNo, String gender, String birth, String groupIdYn) {
		this.isSuccessApiResult = isSuccessApiResult;
		this.realNameYn = realNameYn;
		this.nidNo = nidNo;
		this.gender = gender;
		this.birth = birth;
		this.groupIdYn = groupIdYn;
		
	}
	public boolean isSuccess() {
		return isSuccessApiResult;
	}

	public boolean isRealName(){
		return TextUtils.equals(realNameYn, REAL_NAME_Y);
	}
	
	private static final String REAL_NAME_Y = "Y";	
}
