package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * 페이지 로딩에 대한 이벤트.
 * <p>
 * InAppBaseWebViewClient가 로그인 처리와 플러그인에서 처리되지 않은 경우에만 전달한다.
 * 
 */
public interface OnPageLoadingListener {

    /**
     * 새 url로 이동하려고 할 때, 직접 처리할 것인지 결정한다.
     * 
     * @param view
     *            이동이 발생한 webview
     * @param url
     *            이동할 url (/web/ 경로는 /inapp/ 경로로 바뀌어 전달된다)
     * @return 직접 처리하여 webview가 로딩하지 않아야 하면 true.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url);

    /**
     * 페이지 로딩이 시작되었을 때 호출된다.
     * 
     * @param view
     *            로딩을 시작한 webview
     * @param url
     *            로딩할 url
     * @param favicon
     *            페이지의 favicon, 없으면 null
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * 페이지 로딩이 끝났을 때 호출된다.
     * 
     * @param view
     *            로딩을 마친 webview
     * @param url
     *            로딩한 url
     */
    public void onPageFinished(WebView view, String url);

    /**
     * 페이지 로딩 중 에러가 발생했을 때 호출된다.
     * 
     * @param view
     *            에러가 발생한 webview
     * @param errorCode
     *            WebViewClient.ERROR_* 에러 코드
     * @param description
     *            에러 설명
     * @param failingUrl
     *            로딩에 실패한 url
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * 페이지의 리소스를 로딩할 때 호출된다.
     * 
     * @param view
     *            리소스를 로딩하는 webview
     * @param url
     *            리소스 url
     */
    public void onLoadResource(WebView view, String url);

    /**
     * SSL 인증서 에러가 발생했을 때 호출된다.
     * 
     * @param view
     *            에러가 발생한 webview
     * @param handler
     *            진행 또는 취소를 결정하는 handler
     * @param error
     *            SSL 에러 정보
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
}
