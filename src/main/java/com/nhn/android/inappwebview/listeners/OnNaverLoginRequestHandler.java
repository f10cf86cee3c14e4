package com.nhn.android.inappwebview.listeners;

/**
 *  Naver 로그인 request 이벤트 처리.
 *
 */
public interface OnNaverLoginRequestHandler {

    /**
     * WebView에서 Naver 로그인 요청이 들어왔을경우, 최종 로그인 페이지 url. 
     * 
     * @param url 최종 로그인 페이지 url
     * 
     * @return Handler가 이벤트를 처리하면 true. 
     */
    public boolean onRequestLogin(String url);

    /**
     * 
     * WebView에서 Naver 로그아웃 요청이 들어왔을 경우. 
     * 
     * @return Handler가 이벤트를 처리하면 true. 
     */
    public boolean onRequestLogout();
}
