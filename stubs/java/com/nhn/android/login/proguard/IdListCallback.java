/*
 * Stand-in for the sign-in library's id list callback, which can't be had here: hands the
 * secret-id list response to onResult.
 */
package com.nhn.android.login.proguard;

import android.content.Context;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;

/**
 * 아이디 목록 요청 콜백. Override onResult and call super.
 */
public class IdListCallback extends SecretIdListCallback {
    protected final Context context;

    public IdListCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResult(ResponseData result) {
        super.onResult(result);
        Logger.c("IdListCallback", "onResult() stat:" + (result == null ? "null" : result.mStat));
    }
}
