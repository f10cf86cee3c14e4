/*
 * Callback that receives a failed or a successful API outcome as a plain Object.
 */
package com.nhn.android.appstore.common.api;

public interface NStoreDataSendListener {

	void sendFailApiData(Object object);
	void sendSuccessApiData(Object object);
}
