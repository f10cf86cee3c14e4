/*
 * Lists the result codes the purchase API returns, each with a numeric code and a user-facing
 * message, and maps a received code back to its constant. The codes are grouped by thousands: 1xxx
 * for the product, 2xxx for the server, 3xxx for the app, then consent, coupon and license.
 */
package com.nhn.android.appstore.iap;

/**
 * 
 * IAP 수행 후 반환값
 * 
 */
public enum InAppPurchasePaymentResultType {
    OK(0, "성공"),

    NOT_ON_SALE(1001, "판매중인 상품이 아닙니다."),

    NOT_EXIST_PRODUCT(1002, "존재하지 않는 상품입니다."),

    DIFFERENT_PRICE(1003, "상품가격 정보가 올바르지 않습니다."),

    INTERNAL_SERVER_ERROR(2001, "결제예약번호 발급도중 오류가 발생하였습니다."),

    NOT_OWN_DEVELOPMENT_APP(3001, "개발사 소유의 앱이 아닙니다."),

    NOT_EXIST_APP(3002, "존재하지 않는 앱입니다."),

    NOT_ON_SERVICE_APP(3003, "서비스중인 앱이 아닙니다."),

    NEED_AGREE(4001, "주문정보 제공 동의가 필요합니다."),

    NOT_AVAILABLE_COUPON(6001, "사용할 수 없는 쿠폰입니다."),

    ALREADY_OWNED_LICENSE(7001, "현재 해당상품의 권한을 가지고 있어 구매가 불가합니다."),

    ;

    int code;

    String message;

    InAppPurchasePaymentResultType(int resultCode, String resultMessage) {
        this.code = resultCode;
        this.message = resultMessage;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * Scans all constants in order and returns null for an unlisted code. For example, find(3002)
     * gives NOT_EXIST_APP but find(5000) gives null, so callers must check before using the
     * result.
     */
    public static InAppPurchasePaymentResultType find(int targetResultCode) {
        for (InAppPurchasePaymentResultType purchaseResultType : values()) {
            if (purchaseResultType.getCode() == targetResultCode) {
                return purchaseResultType;
            }
        }
        return null;
    }

    /**
     * These predicates compare identity against single constants.
     */
    public boolean isOK() {
        return this == OK;
    }

    public boolean isDifferentPrice() {
        return this == DIFFERENT_PRICE;
    }

    public boolean isNotAvailableCoupon() {
        return this == NOT_AVAILABLE_COUPON;
    }

    public boolean isOwnedLicenses() {
        return this == ALREADY_OWNED_LICENSE;
    }

}
