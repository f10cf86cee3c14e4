/*
 * Signals that a parsed response map could not be turned into an ApiSuccess. The binding handlers
 * here pass FAIL_RECOGNIZE_API_RESULT as its type.
 */
package com.nhn.android.appstore.common.api.exception;

public class ApiResultBindingException extends ApiRunException {

    private static final long serialVersionUID = -8661131681965973049L;

    public ApiResultBindingException(Exception ex, int failureType) {
        super(ex, failureType);
    }

    public ApiResultBindingException(int failureType) {
        super(failureType);
    }

}
