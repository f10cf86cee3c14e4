/*
 * Three result values for a real-name check, with no behavior attached.
 */
package com.nhn.android.appstore.api;

public enum RealNameApiResultType {
	YES, NO, NOT_VAILD
}
