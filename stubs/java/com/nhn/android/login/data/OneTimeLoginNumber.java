/*
 * Stand-in for the sign-in library's one-time login number, which can't be had here: an
 * 8-digit number for signing in elsewhere, with the time it stays valid.
 */
package com.nhn.android.login.data;

import com.nhn.android.login.data.OneTimeLoginNumberManager.OneTimeNumberResponseStat;

/**
 * 일회용 로그인 번호.
 */
public class OneTimeLoginNumber {

    private final OneTimeNumberResponseStat status;
    private final String loginNumber;
    private final String id;
    private final long issueTimeMillis;
    private final int maxExpires;
    private final String errorDesc;

    public OneTimeLoginNumber(OneTimeNumberResponseStat status, String loginNumber, String id, long issueTimeMillis,
            int maxExpires, String errorDesc) {
        this.status = status;
        this.loginNumber = loginNumber;
        this.id = id;
        this.issueTimeMillis = issueTimeMillis;
        this.maxExpires = maxExpires;
        this.errorDesc = errorDesc;
    }

    public OneTimeNumberResponseStat getStatus() {
        return status;
    }

    public String getLoginNumber() {
        return loginNumber;
    }

    public String getId() {
        return id;
    }

    /**
     * Seconds the number is valid for from its issue.
     */
    public int getMaxExpires() {
        return maxExpires;
    }

    /**
     * Seconds left from now; zero or less once the number has run out.
     */
    public long getExpires() {
        return maxExpires - (System.currentTimeMillis() - issueTimeMillis) / 1000;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
