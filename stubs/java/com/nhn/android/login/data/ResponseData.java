/*
 * Stand-in for the sign-in library's response holder, which can't be had here: what a request to
 * the accounts server gave back (its state, status code, body and cookies).
 */
package com.nhn.android.login.data;

/**
 * 서버 응답 결과.
 */
public class ResponseData {

    public enum ResponseDataStat {
        SUCCESS,
        CONNECTION_FAIL,
        EXCEPTION_FAIL
    }

    public ResponseDataStat mStat = ResponseDataStat.SUCCESS;
    public int mStatusCode = 0;
    public String mContent = "";
    /**
     * The Set-Cookie values of the response, joined by "; ", or null when it set none.
     */
    public String mCookie = null;

    public void setResultCode(ResponseDataStat stat, String content) {
        mStat = stat;
        mContent = content;
    }

    @Override
    public String toString() {
        return "stat:" + mStat + ", statusCode:" + mStatusCode + ", content:" + mContent;
    }
}
