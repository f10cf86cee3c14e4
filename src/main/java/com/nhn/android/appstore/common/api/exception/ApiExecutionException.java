/*
 * Wraps an ApiFailure in an exception and passes its failType up to ApiRunException, so a catcher
 * can read either the code or the full failure.
 */
package com.nhn.android.appstore.common.api.exception;

import com.nhn.android.appstore.common.api.result.ApiFailure;

public class ApiExecutionException extends ApiRunException {
    private static final long serialVersionUID = 2294158402485994095L;

    private ApiFailure apiFailure;

    public ApiExecutionException(Exception exception, ApiFailure apiFailure) {
        // apiFailure must be non-null, because its failType is read before the field is stored.
        super(exception, apiFailure.failType);
        this.apiFailure = apiFailure;
    }

    public ApiExecutionException(ApiFailure apiFailure) {
        super(apiFailure.failType);
        this.apiFailure = apiFailure;
    }

    public ApiFailure getApiFailure() {
        return apiFailure;
    }
}
