/*
 * Receives the outcome of one API request, with one method for a success result and one for a
 * failure result.
 */
package com.nhn.android.appstore.common.api;

import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;

public interface ApiCallback {
	void onSucceed(ApiSuccess result);
	void onFailed(ApiFailure result);

}
