/*
 * Binds a response map like the default handler but also copies the response's signature into
 * extra data as a JSON object with a "signature" key. It has no String fallback for code and no
 * null checks on result.
 */
package com.nhn.android.appstore.common.api.result;

import com.nhn.android.appstore.common.api.exception.ApiResultBindingException;
import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.appstore.common.jsonparser.JsonParserException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureResultBindingHandler implements ResultBindingHandler {

    @Override
    public ApiSuccess bind(Map<String, Object> resultMap) throws ApiResultBindingException {
        ApiSuccess apiResult = new ApiSuccess();
        try {
            // code must be an Integer. A ClassCastException is not among the caught types, so it
            // propagates unwrapped.
            apiResult.setCode((Integer) resultMap.get("code"));
            apiResult.setMessage((String) resultMap.get("message"));

            // result is serialized even when absent.
            apiResult.setResult(JacksonParser.getInstance().writeValueAsString(resultMap.get("result")));

            JSONObject signatureObject = new JSONObject();
            // org.json's put with a null value removes the key, so a missing signature yields
            // "{}".
            signatureObject.put("signature", (String) resultMap.get("signature"));
            apiResult.setExtraData(signatureObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            // JSON and parser errors are both wrapped as FAIL_RECOGNIZE_API_RESULT after their
            // stack trace is printed.
            throw new ApiResultBindingException(e, ApiFailure.FAIL_RECOGNIZE_API_RESULT);
        } catch (JsonParserException e) {
            e.printStackTrace();
            throw new ApiResultBindingException(e, ApiFailure.FAIL_RECOGNIZE_API_RESULT);
        }

        return apiResult;
    }

}
