/*
 * Turns a successful consumer-info response into one display name passed to onConsumerName. The
 * JSON body must carry result_code "success" and a data object, and consumer_name is preferred
 * over service_name.
 */
package com.nhn.android.login.proguard;

import android.text.TextUtils;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;

import org.json.JSONObject;

public class ConsumerInfoCallback extends CommonConnectionCallback {
    @Override
    public void onResult(ResponseData res) {
        super.onResult(res);
        // Responses that are not SUCCESS are ignored and onConsumerName is not called.
        if (res.mStat.equals(ResponseData.ResponseDataStat.SUCCESS)) {
            String responseData = res.mContent;
            try {
                JSONObject json = new JSONObject(responseData);

                // get throws on a missing key and the casts throw on a wrong type, so a malformed
                // body only ends up logged by the catch below.
                String resultCode = (String) json.get("result_code");
                JSONObject dataObject = (JSONObject) json.get("data");
                if ("success".equalsIgnoreCase(resultCode) && dataObject != null) {
                    String consumerName = (String) dataObject.get("consumer_name");
                    String serviceName = (String) dataObject.get("service_name");
                    // consumer_name 이 있으면 consumer_name 을 내려주고, 없으면 service_name 을 내려준다.
                    if (TextUtils.isEmpty(consumerName)) {
                        // When both names are empty, no callback fires at all.
                        if (!TextUtils.isEmpty(serviceName)) {
                            onConsumerName(serviceName);
                        }
                    } else {
                        onConsumerName(consumerName);
                    }
                }
            } catch (Exception e) {
                Logger.a(e);
            }
        }
    }

    /**
     * consumer_name 또는 service_name 값 <br>
     * 해당 콜백포인트를 구현할때는 CommonConnectionCallback 대신 ConsumerInfoCallback 를 사용하세요.
     */
    public void onConsumerName(String name) {

    }
}
