/*
 * Carries an item's original price and payment price, which are set at construction and can be
 * changed later. It also holds the developer's store URL and name, which stay null until their
 * setters are called. Nothing here checks how the two prices relate to each other.
 */
package com.nhn.android.appstore.iap;

public class ItemInfo {
    int mOriginalPrice;
    int mPaymentPrice;
    String mDeveloperStoreUrl;
    String mDeveloperName;

    public ItemInfo(int originalPrice, int paymentPrice) {
        mOriginalPrice = originalPrice;
        mPaymentPrice = paymentPrice;
    }

    public int getOriginalPrice() {
        return mOriginalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        mOriginalPrice = originalPrice;
    }

    public int getPaymentPrice() {
        return mPaymentPrice;
    }

    public void setPaymentPrice(int paymentPrice) {
        this.mPaymentPrice = paymentPrice;
    }

    public String getDeveloperStoreUrl() {
        return mDeveloperStoreUrl;
    }

    public void setDeveloperStoreUrl(String developerStoreUrl) {
        this.mDeveloperStoreUrl = developerStoreUrl;
    }

    public String getDeveloperName() {
        return mDeveloperName;
    }

    public void setDeveloperName(String developerName) {
        this.mDeveloperName = developerName;
    }
}
