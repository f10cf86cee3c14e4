/*
 * Reports the outcome of a delivered push message back to the server. send builds its parameters
 * with makeFeedbackParam, adding the current login ID when there is one, and fires the
 * PUSH_FEEDBACK request asynchronously. Success and failure are only logged, and a JSON error
 * while building the parameters is logged and the request is skipped.
 */
package com.nhn.android.nstore.dao.push;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.support.ApiTestActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackMessage {
	private static String TAG = "FEEDBACK";

	public static void send(final Context context, final String pushId, final String result) {
		ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.PUSH_FEEDBACK, context);
		try {
			requestor.setParams(makeFeedbackParam(pushId, result,LoginManager.getInstance().getNaverId() ));
			// The call returns without waiting for the response; the callbacks run later and
			// report nothing back to the caller.
			ApiTestActivity.callASyncApiAndGetResponse(requestor, new ApiCallback() {

				@Override
				public void onSucceed(ApiSuccess success) {
					NLogger.i(TAG, "feedback sucess");					
				}
				
				@Override
				public void onFailed(ApiFailure failure) {
					NLogger.d(TAG, "feedback fail");
				}
			});
		} catch (JSONException e) {
			NLogger.e("error", "json object 생성시 오류 발생!", e);
		}
	}

	/**
	 * Puts pushId, result and the optional userId into one JSON object, sent as the single
	 * jsondata parameter; a null userId leaves that key out.
	 */
	private static ApiParams makeFeedbackParam(String pushId, String result, String userId) throws JSONException {
		final JSONObject jsonobject = new JSONObject();
		jsonobject.put("pushSendLogId", pushId);
		jsonobject.put("resultCode", result);
		if (userId != null)
			jsonobject.put("userId",userId);
		ApiParams params = new ApiParams();
		params.addParameter("jsondata", jsonobject.toString());
		return params;
	}
}
