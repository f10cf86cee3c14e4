package com.nhn.android.appstore.iap.service.v2.response;

import android.os.Bundle;

/**
 * 
 * Android billing v2를 위한 BillingService가 제공하는 API 응답 메시지를 구성하는 interface
 *
 */
public interface NIAPResponse {
    /**
     * Key under which every response bundle stores its result code.
     */
    String RESULT_CODE_KEY = "RESULT_CODE";

    Bundle toBundle();
}
