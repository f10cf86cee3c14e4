/*
 * Lazily created singleton that asks ApiRequestor for the recommended-app list and passes results
 * to the caller's callback.
 */
package com.nhn.android.nstore.dao;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;

public class AppRecommendationApiBO {

	/**
	 * 싱글톤
	 */
	private static AppRecommendationApiBO instance;

	public static AppRecommendationApiBO getInstance() {
		synchronized (AppRecommendationApiBO.class) {
			if (instance == null) {
				instance = new AppRecommendationApiBO();
			}
			return instance;
		}
	}
	
	/**
	 * 추천앱 리스트를 요청한다.
	 * @param context
	 * @param callBack
	 */
	public void requestRecommendationAppList(Context context, ApiCallback callBack) {
		// With a null context no request is made and the callback is never called.
		if(context != null) {
			ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.APP_RECOMMENDATION, context);
			apiRequestor.setApiCallback(callBack);
			apiRequestor.execute();
		}
	}
}
