package com.nhn.android.appstore.coupon;

/**
 * 쿠폰 푸시 알림에 따른 linkType을 정의하기 위함.
 *
 */
public enum CouponNotiLinkType {
    /**
     * Values for the linkType of a coupon push notification.
     */
    COUPONBOX, WEBLINK;
}
