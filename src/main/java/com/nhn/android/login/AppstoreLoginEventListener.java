package com.nhn.android.login;

/**
 * 로그인 이벤트 수신 리스너
 */
public interface AppstoreLoginEventListener {

    /**
     * LoginManager's own internal listener always returns false here.
     */
    boolean onShowLoginActivity();

    /**
     * 로그인/아웃 시 발생하는 이벤트 수신
     * 
     * @param loginEventCode 로그인/아웃 상태
     * @param loginResultCode 결과 코드
     */
    void onLoginEvent(LoginEventCode loginEventCode, LoginResultCode loginResultCode);

    /**
     * 로그인 쿠키 제거
     */
    void onLoginCookieClear();
}
