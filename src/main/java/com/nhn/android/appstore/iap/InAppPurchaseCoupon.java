/*
 * Holds the data of one owned coupon, filled from JSON by InAppPurchaseCouponList through Jackson
 * and exposed through plain getters and setters. Two derived values sit on top: isFree tells
 * whether the coupon removes the whole price, and getDiscountedMileageAccumulationPrice estimates
 * mileage from the discounted price. How discountAmount is read depends on discountType.
 */
package com.nhn.android.appstore.iap;

/**
 * <pre>
 * IAP 보유 쿠폰 정보값
 * 
 * </pre>
 * 
 */

public class InAppPurchaseCoupon {
    /**
     * Kinds of purchase a coupon can apply to. getDesc returns the display label.
     */
    public enum PurchaseType {
        WHOLE("구매/대여"), RENT("대여"), BUY("구매");

        String desc;

        PurchaseType(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * Tells how discountAmount is read. getCurrency returns the unit symbol shown with it: percent
     * for RATE and won for PRICE.
     */
    public enum DiscountType {
        RATE("비율", "%"), PRICE("금액", "원");

        String desc;

        String currency;

        DiscountType(String desc, String currency) {
            this.desc = desc;
            this.currency = currency;
        }

        public String getCurrency() {
            return currency;
        }
    }

    int couponPackageNo;

    long couponNo;

    String productNo;

    long productPrice;

    String couponTitle;

    String couponDesc;

    long useStartTime;

    long useEndTime;

    boolean isPermanent;

    PurchaseType purchaseType;

    DiscountType discountType;

    /**
     * A percentage when discountType is RATE, and an amount when it is PRICE.
     */
    int discountAmount;

    /**
     * Price after applying this coupon. The purchase activity reserves with this value in place of
     * the sell price when a coupon is selected.
     */
    int discountedPrice;

    int maxDiscountAmount;

    int minLimitAmount;

    public int getCouponPackageNo() {
        return couponPackageNo;
    }

    public void setCouponPackageNo(int couponPackageNo) {
        this.couponPackageNo = couponPackageNo;
    }

    public long getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(long couponNo) {
        this.couponNo = couponNo;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public long getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(long productPrice) {
        this.productPrice = productPrice;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponName) {
        this.couponTitle = couponName;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }

    public long getUseStartTime() {
        return useStartTime;
    }

    public void setUseStartTime(long useStartTime) {
        this.useStartTime = useStartTime;
    }

    public long getUseEndTime() {
        return useEndTime;
    }

    public void setUseEndTime(long useEndTime) {
        this.useEndTime = useEndTime;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public void setPermanent(boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }

    public DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(int discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public int getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(int maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public int getMinLimitAmount() {
        return minLimitAmount;
    }

    public void setMinLimitAmount(int minLimitAmount) {
        this.minLimitAmount = minLimitAmount;
    }

    /**
     * 쿠폰 적용시 0원이 되는 쿠폰인지를 체크.(할인비율이 100%인 쿠폰)
     */
    public boolean isFree() {
        // Only the RATE type with exactly 100 counts. A PRICE coupon whose amount equals the
        // product price still returns false.
        if (discountType == DiscountType.RATE && discountAmount == 100) {
            return true;
        }
        return false;
    }

    /**
     * 쿠폰을 적용한 할인 금액에 대한 예상 마일리지
     */
    public int getDiscountedMileageAccumulationPrice(float mileagePercentage) {
        // The argument is used as a plain multiplier and the result is truncated toward zero. For
        // example, 1000 with 0.25 gives 250, and 999 with 0.25 gives 249.75, which becomes 249.
        return (int) (discountedPrice * mileagePercentage);
    }

}
