/*
 * Picks a pair of sizes, one for the price and one for the currency, for showing a coupon's
 * discount, based on the discount type and the size of the amount.
 */
package com.nhn.android.appstore.iap;

enum CouponPriceTextSize {

	ThreeWON(25, 12),
	FourWON(25, 12),
	FiveWON(22, 12),
	OneRATE(36, 22),
	TwoRATE(34, 16),
	ThreeRATE(34, 16);

	int priceSize;
	int currencySize;

	CouponPriceTextSize(int priceSize, int currencySize) {
		this.priceSize = priceSize;
		this.currencySize = currencySize;
	}

	public int getPriceSize() {
		return priceSize;
	}

	public int getCurrencySize() {
		return currencySize;
	}

	/**
	 * PRICE amounts split at 1000 and 10000, so 999 gives ThreeWON and 1000 gives FourWON; any
	 * other type splits at 10 and 100, so 50 gives TwoRATE.
	 */
	public static CouponPriceTextSize getSize(InAppPurchaseCoupon coupon) {
		if (coupon.getDiscountType() == InAppPurchaseCoupon.DiscountType.PRICE) {
			if (coupon.getDiscountAmount() / 100 < 10) {
				return ThreeWON;
			} else if (coupon.getDiscountAmount() / 100 < 100) {
				return FourWON;
			}
			return FiveWON;
		}

		if (coupon.getDiscountAmount() / 10 < 1) {
			return OneRATE;
		} else if (coupon.getDiscountAmount() / 10 < 10) {
			return TwoRATE;
		}
		return ThreeRATE;
	}
}
