/*
 * Stand-in for the sign-in library's login result, which can't be had here: the outcome of one
 * sign-in, with the account it signed in.
 */
package com.nhn.android.login.data;

/**
 * 로그인 결과.
 */
public class LoginResult {

    public enum LoginResultType {
        SUCCESS,
        EMPTY_ID,
        EMPTY_PASSWORD,
        NOT_LOGGED_IN,
        CONNECTION_FAIL,
        XML_PARSING_FAIL
    }

    public static class LoginResultInfo {
        public LoginResultType mResultCode = LoginResultType.NOT_LOGGED_IN;
        public String mResultTitle = "";
        public String mResultText = "";
        /**
         * A page the in-app browser should show next, or null.
         */
        public String mInAppViewUrl = null;
    }

    public static class AccountInfo {
        public String mEffectiveId = null;
        public String mFullId = null;
    }

    public LoginResultInfo mLoginResultInfo = new LoginResultInfo();
    public AccountInfo mAccountInfo = new AccountInfo();
    /**
     * The raw response, when the result came from the accounts server.
     */
    public String mContent = "";

    public boolean isLoginSuccess() {
        return mLoginResultInfo.mResultCode == LoginResultType.SUCCESS;
    }

    /**
     * A successful result for the given account.
     */
    public static LoginResult success(String effectiveId, String fullId) {
        LoginResult result = new LoginResult();
        result.mLoginResultInfo.mResultCode = LoginResultType.SUCCESS;
        result.mAccountInfo.mEffectiveId = effectiveId;
        result.mAccountInfo.mFullId = fullId;
        return result;
    }

    /**
     * A failed result with the text a sign-in screen shows.
     */
    public static LoginResult fail(LoginResultType type, String title, String text) {
        LoginResult result = new LoginResult();
        result.mLoginResultInfo.mResultCode = type;
        result.mLoginResultInfo.mResultTitle = title;
        result.mLoginResultInfo.mResultText = text;
        return result;
    }
}
