/*
 * Lazily created singleton that fetches the signed-in user's coupon count: it builds an
 * ApiRequestor for ApiDefines.COUPON_MY_COUNT with no parameters added, registers the caller's
 * callback and executes it.
 */
package com.nhn.android.appstore.coupon;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;

/**
 * 쿠폰함에서 사용되는 server api call을 처리.
 *
 */
public class CouponApiBO {

    protected static final String TAG = "appstore/CouponApiBO";

    private static CouponApiBO instance;

    public static CouponApiBO getInstance() {
        // Locking on the class keeps two threads from creating separate instances on first use.
        synchronized (CouponApiBO.class) {
            if (instance == null) {
                instance = new CouponApiBO();
            }
            return instance;
        }
    }

    public void callGettingMyCouponCount(final Context context, final ApiCallback apiCallback) {
        ApiParams params = new ApiParams();
        ApiRequestor apiRequestor =
                ApiRequestor.getInstance(ApiDefines.COUPON_MY_COUNT,
                        params, context);
        apiRequestor.setApiCallback(apiCallback);
        apiRequestor.execute();
    }
}
