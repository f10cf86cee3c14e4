/*
 * Issues the balance-profile API call for a user through one shared instance. getInstance creates
 * that instance lazily under a class lock, so concurrent first calls get the same object.
 */
package com.nhn.android.nstore.dao;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;

public class MyBalanceApiBO {
	protected static final String TAG = "appstore/MyBananceApiBO";
	private static MyBalanceApiBO instance;

	public static MyBalanceApiBO getInstance() {
		synchronized (MyBalanceApiBO.class) {
			if (instance == null) {
				instance = new MyBalanceApiBO();
			}
			return instance;
		}
	}

	/**
	 * Sends userId as the only parameter. The result arrives through apiCallback, not through a
	 * return value.
	 */
	public void requestMyBalanceProfile(Context context, String userId, ApiCallback apiCallback) {
		ApiParams apiParams = new ApiParams();
		apiParams.addParameter("userId", userId);

		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.MY_BALANCE_PROFILE, apiParams, context);
		apiRequestor.setApiCallback(apiCallback);
		apiRequestor.execute();
	}
}
