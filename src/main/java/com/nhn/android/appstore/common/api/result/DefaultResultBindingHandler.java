/*
 * Converts a parsed response map into an ApiSuccess. It reads code and message, an optional
 * success flag, and an optional result that is re-serialized to JSON text.
 */
package com.nhn.android.appstore.common.api.result;

import com.nhn.android.appstore.common.api.exception.ApiResultBindingException;
import com.nhn.android.appstore.common.jsonparser.JacksonParser;

import java.util.Map;

public class DefaultResultBindingHandler implements ResultBindingHandler {

    @Override
    public ApiSuccess bind(Map<String, Object> resultMap) throws ApiResultBindingException {

        ApiSuccess apiResult = new ApiSuccess();
        try {

            // code may arrive as an Integer or as a String; for example, the String "200" is
            // parsed to 200.
            try {
                apiResult.setCode((Integer) resultMap.get("code"));
            } catch (ClassCastException e) {
                apiResult.setCode(Integer.parseInt((String) resultMap.get("code")));
            }

            apiResult.setMessage((String) resultMap.get("message"));

            if (resultMap.get("success") != null)
                apiResult.setSuccess((Boolean) resultMap.get("success"));

            // The nested result is turned back into a JSON string so later code can bind it to its
            // own type.
            if (resultMap.get("result") != null)
                apiResult.setResult(JacksonParser.getInstance().writeValueAsString(resultMap.get("result")));

        } catch (Exception ex) {
            // Any failure becomes FAIL_RECOGNIZE_API_RESULT, for example a non-numeric code string
            // or a message that is not a String.
            throw new ApiResultBindingException(ex, ApiFailure.FAIL_RECOGNIZE_API_RESULT);
        }

        return apiResult;
    }

}
