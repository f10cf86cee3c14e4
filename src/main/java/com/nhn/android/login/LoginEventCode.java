/*
 * Login and logout phases passed to AppstoreLoginEventListener.onLoginEvent, each paired with a
 * LoginResultCode.
 */
package com.nhn.android.login;

public enum LoginEventCode {
    EVENT_LOGIN,
    EVENT_LOGOUT,
    EVENT_LOGIN_START,
    EVENT_LOGIN_CANCEL,
}
