/*
 * Outcome paired with a LoginEventCode in listener callbacks. The shown dispatch sends only
 * SUCCESS.
 */
package com.nhn.android.login;

public enum LoginResultCode {
    SUCCESS,
    FAILURE,
    BUSY
}
