/*
 * Wraps an ApiFailure failure type as a checked exception. The message joins the number with
 * ApiFailure's name for it, and the two-argument form also appends the original exception and
 * chains it as the cause.
 */
package com.nhn.android.appstore.common.api.exception;

import com.nhn.android.appstore.common.api.result.ApiFailure;

/**
 * API 수행 중 발생한 오류. failureType 은 ApiFailure 의 FAIL_* 값이다.
 */
public class ApiRunException extends Exception {

    private static final long serialVersionUID = -2718205311398151267L;

    private final int failureType;

    public ApiRunException(int failureType) {
        super("failType : " + failureType + " (" + ApiFailure.getFailTypeName(failureType) + ")");
        this.failureType = failureType;
    }

    /**
     * The cause is both written into the message through its toString and chained, so it shows up
     * in the message and in the stack trace.
     */
    public ApiRunException(Exception exception, int failureType) {
        super("failType : " + failureType + " (" + ApiFailure.getFailTypeName(failureType) + "), cause : "
                + exception, exception);
        this.failureType = failureType;
    }

    public int getFailureType() {
        return failureType;
    }
}
