/*
 * Lazily created singleton that requests issue of download coupon packs for an app. downloadCoupon
 * joins the pack numbers, adds the app id and the user id, and sends the request through
 * ApiRequestor with a callback that does nothing, so neither success nor failure reaches the
 * caller.
 */
package com.nhn.android.nstore.dao;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.login.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadCouponApiBO {
	
	protected static final String TAG = "appstore/DownloadCouponApiBO";

	/**
	 * 싱글톤
	 */
	private static DownloadCouponApiBO instance;

	public static DownloadCouponApiBO getInstance() {
		synchronized (DownloadCouponApiBO.class) {
			if (instance == null) {
				instance = new DownloadCouponApiBO();
			}
			return instance;
		}
	}
	
	/**
	 * 다운로드 쿠폰팩을 발급받는다.
	 * @param context
	 */
	public void downloadCoupon(Context context, String[] coupackNoList, String appId) {
		// A null list or app id returns before any request is built.
		if(coupackNoList == null || appId == null) {
			return;
		}
		ApiParams params = new ApiParams();
		String combinedCoupackStr = ""; // pack1,pack2,pack3...
		int size = coupackNoList.length;
		int i=0;
		// Every element but the last gets a trailing comma and the last is appended bare, so
		// {"11","22","33"} gives "11,22,33" and a one-element list skips the loop and gives just
		// that element.
		for(i=0; i<size-1; i++) {
			combinedCoupackStr += coupackNoList[i] + ",";
		}
		combinedCoupackStr += coupackNoList[i];// 어차피 마지막 pack엔 컴마가 있을 수 없어서 더하기만 해준다.
		params.addParameter("coupackNoList", combinedCoupackStr);
		params.addParameter("giveObjectId", appId);
		
		String userId = "";
		try {
			// The user id is URL-encoded only when logged in with a non-empty id; otherwise, or if
			// encoding throws, userId stays an empty string.
			if (LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getNaverId().length() > 0) {
				userId = URLEncoder.encode(LoginManager.getInstance().getNaverId()+ "", "UTF-8");
			}else {
				userId = URLEncoder.encode("", "UTF-8");
			}

		} catch (UnsupportedEncodingException e) {
		}
		params.addParameter("userId", userId);
		
		ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.DOWNLOAD_COUPON, params, context);
		// Both callbacks are empty, so this method gives no feedback on the outcome of the
		// request.
		apiRequestor.setApiCallback(new ApiCallback() {
			
			@Override
			public void onSucceed(ApiSuccess result) {
			}
			
			@Override
			public void onFailed(ApiFailure result) {
			}
		});
		apiRequestor.execute();
	}
}
