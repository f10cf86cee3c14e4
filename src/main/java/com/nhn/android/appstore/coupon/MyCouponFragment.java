package com.nhn.android.appstore.coupon;

import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.NStoreWebViewFragment;

/**
 * 쿠폰함 본문. MyCouponPageActivity가 couponBodyPanel에 넣는다.
 * 
 * The coupon box is a web page of the store (nstore-host + MY_COUPON_PATH), so this is the store's
 * web view fragment loading it. The coupon API here only gives the count (CouponApiBO), which the
 * drawer shows; MiniBrowser sends links to this page back to MyCouponPageActivity. The user is
 * signed in before the page opens (MyCouponBridgeActivity).
 */
public class MyCouponFragment extends NStoreWebViewFragment {

    /** 쿠폰함 페이지 경로 */
    public static final String MY_COUPON_PATH = "/my/coupon/couponList.nhn";

    public MyCouponFragment() {
        mBaseUrl = WebViewUrlUtils.HTTP_HOST + MY_COUPON_PATH;
    }
}
