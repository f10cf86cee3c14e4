/*
 * Shows the user's coupon count in the personal view of an NStoreActivity's slide menu. A
 * logged-out user gets "-" at once and no request is made. Otherwise a callback is built and
 * CouponApiBO requests the count. The callback later writes the number, or "-", into the same text
 * view.
 */
package com.nhn.android.appstore.coupon;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.main.NStoreActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponBO {
    private static final String TAG = "appstore/CouponBO";
    private static final String MAX_COUNT_TEXT = "(99+)";
    private static CouponBO instance;

    public static CouponBO getInstance() {
        synchronized (CouponBO.class) {
            if (instance == null) {
                instance = new CouponBO();
            }
            return instance;
        }
    }

    /**
     * 로그인되어 있지 않은 사용자는 쿠폰 api 호출 하지 않음
     */
    public void setCouponBadgeCount(final NStoreActivity activity) {
        // A null activity returns silently and leaves the view untouched.
        if (activity == null) {
            return;
        }
        if (LoginManager.getInstance().isLoggedOut()) {
            NLogger.d(TAG, "로그인되어 있지 않아 쿠폰 배지 처리 skip함.");
            activity.mSlideMenuController.getPersonalView().getCupponCount().setText("-");
        } else {
            ApiCallback apiCallback = new ApiCallback() {
                @Override
                public void onSucceed(final ApiSuccess result) {
                    if (result != null) {
                        // Only result code 0 is handled; a null or non-zero code leaves the text
                        // as it was.
                        if (result.getCode() != null && result.getCode().intValue() == 0) {
                            String jsonData = result.getResult();
                            NLogger.v(TAG, "내 쿠폰 카운트 결과 json 데이터 : " + jsonData);
                            // cnt starts at 0, so if couponCount cannot be parsed the view shows
                            // "0" rather than "-".
                            int cnt = 0;
                            try {
                                JSONObject jObject = new JSONObject(jsonData);
                                cnt = jObject.getInt("couponCount");
                            } catch (JSONException e) {
                                NLogger.e(TAG, "내 쿠폰 카운트 가져올때 json parsing 오류 발생.", e);
                            }
                            // The callback runs after the request finishes, so the controller is
                            // checked at that time. A negative count such as -1 takes the "-"
                            // branch.
                            if (activity.mSlideMenuController != null) {
                                if (cnt >= 0) {
                                    activity.mSlideMenuController.getPersonalView().getCupponCount()
                                            .setText(cnt + "");
                                } else {
                                    // 정상처리가 아닐경우 "-" 처리.
                                    activity.mSlideMenuController.getPersonalView().getCupponCount()
                                            .setText("-");
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailed(final ApiFailure result) {
                    // failCode stays empty for a null result and is used only in the log message.
                    String failCode = "";
                    if (result != null) {
                        failCode = String.valueOf(result.failType);
                        NLogger.e(TAG, "내 쿠폰 카운트 오류 발생. 코드 : " + failCode);
                    }
                    if (activity.mSlideMenuController != null) {
                        activity.mSlideMenuController.getPersonalView().getCupponCount()
                                .setText("-");
                    }
                }
            };

            CouponApiBO.getInstance().callGettingMyCouponCount(activity, apiCallback);
        }
    }
}
