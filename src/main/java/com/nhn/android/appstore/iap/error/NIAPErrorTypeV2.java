/*
 * Gives each broad error category a fixed integer code, numbered 1 to 15 in declaration order.
 * NIAPAppErrorType maps its kinds onto these categories.
 */
package com.nhn.android.appstore.iap.error;

/**
 * iap sdk request 처리 중 발생할 수 있는 에러 type 리스트.
 * 
 */
public enum NIAPErrorTypeV2 {
	USER_CANCELED(1),
	USER_WRONG_PURCHASE(2),
	DEVELOPER_ILLEGAL_PARAMETERS(3),
	NON_EXISTENT_PRODUCT(4),
	PRODUCT_ALREADY_OWNED(5),
	PRODUCT_NOT_OWNED(6),
	PURCHASE_PROCESS_NOT_WORKED(7),
	NETWORK_ERROR(8),
	NON_EXISTENT_PURCHASE(9),
	NOT_FOUND_APP(10),
	USER_NOT_LOGGED_IN(11),
	NOT_SUPPORTED_PRODOCT_TYPE_V2(12),
	ALREADY_CONSUMED(13),
	CHANNELING_ID_NOT_MATCHED(14),
	CHANNELING_API_ERROR(15);
	
	/**
	 * Codes 11, 14 and 15 have no NIAPAppErrorType mapped to them.
	 */
	int v2Code;

	NIAPErrorTypeV2(int v2Code) {
		this.v2Code = v2Code;
	}

	public int getV2Code() {
		return v2Code;
	}
}
