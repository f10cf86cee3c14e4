/*
 * Stand-in for the sign-in library's secret-id list callback, which can't be had here: hears the
 * ids a secret-id list request asks about, then the request's outcome.
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.logger.Logger;

import java.util.List;

/**
 * 보안 아이디 목록 요청 콜백.
 */
public class SecretIdListCallback extends CommonConnectionCallback {

    public void onIdListRequest(List<String> idList) {
        if (LoginConfig.verboseLogging) {
            Logger.c("SecretIdListCallback", "onIdListRequest() ids:" + idList);
        }
    }

    @Override
    public void onException(Exception e) {
        super.onException(e);
        Logger.error("SecretIdListCallback", "secret id list request failed : " + e.getMessage());
    }
}
