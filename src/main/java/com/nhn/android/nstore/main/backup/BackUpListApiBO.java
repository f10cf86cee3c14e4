/*
 * Lazily created singleton that requests the backup-restore list for the logged-in user, sending
 * LoginManager's Naver ID as memberId. The result arrives through the given ApiCallback.
 */
package com.nhn.android.nstore.main.backup;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.login.LoginManager;

public class BackUpListApiBO {

	private static BackUpListApiBO instance;
	
	public static BackUpListApiBO getInstance() {
		
		if(instance == null) {
			instance = new BackUpListApiBO();
		}

		return instance;
	}
	
	/**
	 * Params and callback are set on the requestor before execute, so the request goes out with
	 * both.
	 */
	public void getBackUpList(Context context, ApiCallback apiCallback) {
		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.BACK_RESTORE_LIST, context);
		ApiParams params = new ApiParams();
		params.addParameter("memberId", LoginManager.getInstance().getNaverId());

		apiRequestor.setParams(params);
		apiRequestor.setApiCallback(apiCallback);
		apiRequestor.execute();
	}
}
