/*
 * Successful API result; its constructor only marks isSuccess true, and binding handlers fill in
 * code, message and result.
 */
package com.nhn.android.appstore.common.api.result;

public class ApiSuccess extends ApiResult {

    public ApiSuccess() {
        this.isSuccess = true;
    }

}
