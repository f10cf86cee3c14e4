/*
 * The payment counterpart of CenterTypeSpinner, with the same layout: entries pair an empty code
 * and a Korean label with a spinner position, and find looks an entry up by its position.
 */
package com.nhn.android.nstore.search;

enum PaymentTypeSpinner {

	BOTH_PAYMENT_FREE("", "유/무료", 0),
	PAYMENT("", "유료", 1),
	FREE("", "무료", 2);
	
	String code, desc;
	int position;
	
	PaymentTypeSpinner(String code, String desc, int position) {
        this.code = code;
        this.desc = desc;
        this.position = position;
    }
	
	public String getCode() {
		return code;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * Static fields are set up in declaration order, so the three entries already exist when this
	 * array reads their labels.
	 */
	final static String [] paymentType = {BOTH_PAYMENT_FREE.getDesc(), PAYMENT.getDesc(), FREE.getDesc()};
	/**
	 * Returns the first entry whose position equals the argument, e.g. 1 gives PAYMENT and -1
	 * gives defaultValue.
	 */
	public static PaymentTypeSpinner find(int position, PaymentTypeSpinner defaultValue) {
		for(PaymentTypeSpinner value : PaymentTypeSpinner.values()) {
    		if(value.getPosition() == position) {
    			return value;
    		}
    	}
		
		return defaultValue;
	}
}
