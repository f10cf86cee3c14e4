/*
 * Sends the device's unique id to the SEND_DEVICE_ID endpoint as a fire-and-forget asynchronous
 * request. No callback is set, so the caller learns nothing of success or failure.
 */
package com.nhn.android.appstore.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.NStoreDataSendListener;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.nstore.appcore.DeviceInfo;

public class SendDeviceIdApiBO {
	private static final String TAG = "appstore/SendDeviceIdApiBO";
	private static SendDeviceIdApiBO instance;
	private NStoreDataSendListener sendListener = null;

	public static SendDeviceIdApiBO getInstance() {
		// Locks on AppStoreApiBO.class rather than this class, so this shares a lock with any
		// other code that synchronizes on that class.
		synchronized (AppStoreApiBO.class) {
			if (instance == null) {
				instance = new SendDeviceIdApiBO();
			}
			return instance;
		}
	}
	
	public void send(Context context) {
		ApiRequestor loader = ApiRequestor.getInstance(ApiDefines.SEND_DEVICE_ID,context);
		ApiParams params = new ApiParams();	
		params.addParameter("deviceId", DeviceInfo.getUniqueDeviceId());
		loader.setParams(params);
		loader.execute();
	}
}
