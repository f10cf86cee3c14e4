/*
 * Base callback for network requests whose three hooks only write a log line, and only when
 * verbose logging is on. Subclasses override the hooks and call super to keep that log line.
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;

public class CommonConnectionCallback {
    public void onRequestStart() {
        if (LoginConfig.verboseLogging) {
            Logger.c("CommonConnectionCallBack", "onRequestStart()");
        }
    }

    public void onResult(ResponseData res) {
        if (LoginConfig.verboseLogging) {
            Logger.c("CommonConnectionCallBack", "onResult() res:" + res);
        }
    }

    /**
     * Only the exception message is logged, not the stack trace.
     */
    public void onException(Exception e) {
        if (LoginConfig.verboseLogging) {
            Logger.c("CommonConnectionCallBack", "onExceptionOccured() " + e.getMessage());
        }
    }
}
