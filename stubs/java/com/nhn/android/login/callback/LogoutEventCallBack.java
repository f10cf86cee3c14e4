/*
 * Stand-in for the sign-in library's logout callback, which can't be had here: the interface
 * NLoginManager.nonBlockingLogout reports to.
 */
package com.nhn.android.login.callback;

/**
 * 로그아웃 진행 상황을 받는다. Both methods are called on the main thread.
 */
public interface LogoutEventCallBack {

    /**
     * Called before the sign-in is cleared.
     */
    void onLogoutStart();

    /**
     * Called once the sign-in is cleared.
     */
    void onLogoutResult(boolean isSuccess);
}
