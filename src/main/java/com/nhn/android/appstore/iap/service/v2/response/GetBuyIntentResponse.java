/*
 * Builds the reply to a buy-intent request as a Bundle. The factory methods fix the result code
 * and attach a PendingIntent only on success, and toBundle writes that code under the shared
 * result key.
 */
package com.nhn.android.appstore.iap.service.v2.response;

import android.app.PendingIntent;
import android.os.Bundle;

import com.nhn.android.appstore.iap.error.NIAPErrorTypeV2;

/**
 *
 * getBuyIntent 응답 메시지를 구성하는 클래스
 *
 */
public class GetBuyIntentResponse implements NIAPResponse {

    private int responseCode;
    private PendingIntent buyIntent;
	
	private GetBuyIntentResponse(int responseCode, PendingIntent buyIntent) {
        this.responseCode = responseCode;
        this.buyIntent = buyIntent;
	}
	
	public static GetBuyIntentResponse success(PendingIntent buyIntent) {
		GetBuyIntentResponse successResponse = new GetBuyIntentResponse(NIAPResponseConstant.RESULT_OK, buyIntent);
		return successResponse;
	}
	
	/**
	 * The error's V2 code becomes the result code and the intent stays null, so the bundle from
	 * toBundle has no BUY_INTENT entry.
	 */
	public static GetBuyIntentResponse error(NIAPErrorTypeV2 errorType) {
		GetBuyIntentResponse errorResponse = new GetBuyIntentResponse(errorType.getV2Code(), null);
		return errorResponse;
	}
	
	@Override
	public Bundle toBundle() {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(RESULT_CODE_KEY, responseCode);
        
        if (buyIntent != null) {
        	resultBundle.putParcelable("BUY_INTENT", buyIntent);
        }
        
		return resultBundle;
	}
}
