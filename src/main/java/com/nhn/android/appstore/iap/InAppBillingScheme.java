/*
 * Names the four billing page states and maps each to the fixed scheme string that getName
 * returns.
 */
package com.nhn.android.appstore.iap;

public enum InAppBillingScheme {
	READY("nspcsp://billPageReady"), SUCCESS("nspcsp://success"), CANCEL("nspcsp://billCancel"), FAIL(
			"nspcsp://billFail");
	
	String name;
	
	private InAppBillingScheme(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
