package com.nhn.android.inappwebview.listeners;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

/**
 * HTTP 인증 요청 이벤트.
 * 
 */
public interface OnHttpAuthRequestListener {

    /**
     * 서버가 HTTP 인증을 요청했을 때 호출된다.
     * 
     * @param view
     *            요청을 받은 webview
     * @param handler
     *            인증 정보를 전달하거나 취소하는 handler
     * @param host
     *            인증을 요청한 host
     * @param realm
     *            인증 realm
     */
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
}
