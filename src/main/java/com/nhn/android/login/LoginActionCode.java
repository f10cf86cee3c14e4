/*
 * Tells needToLogin callers whether the user was already logged in or whether a login activity was
 * started.
 */
package com.nhn.android.login;

public enum LoginActionCode {
    LOGGINED,
    START_LOGIN_ACTIVITY,
    START_LOGIN_BACKGROUND
}
