package com.nhn.android.inappwebview.listeners;

import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Webview에서 JavaScript alert(), confirm(), window.open() 함수를 실행하는 경우에 대한 이벤트
 * 처리.
 * 
 */
public interface OnPopUpWindowListener {

    /**
     * 
     * javascript alert()가 발생한 경우, webview와 alert를 발생한 url, message를 전달하고, 해당
     * 메시지를 UI로 표시할 것인지 결정한다.
     * 
     * @param view
     *            메시지가 발생된 webview
     * @param url
     *            alert()가 발생한 url
     * @param message
     *            alert()의 메시지 내용
     * @param result
     *            정의된 결과 값에 대한 값.
     * @return 메시지를 UI로 표시할 것인지에 대한 결정 값.
     */
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result);

    /**
     * 
     * javascript confirm()가 발생한 경우, webview와 confirm()을 발생한 url, message를 전달하고,
     * 해당 메시지를 UI로 표시할 것인지 결정한다.
     * 
     * @param view
     *            메시지가 발생된 webview
     * @param url
     *            confirm()이 발생한 url
     * @param message
     *            confirm()의 메시지 내용
     * @param result
     *            경의된 결과 값에 대한 값.
     * @return 메시지를 UI로 표시할 것인지에 대한 결정 값.
     */
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result);

    /**
     * 
     * javascript window.open(), link click event(window.open())에 의해 생성된 새창의
     * Webview에 대한 이벤트 처리.
     * 
     * <P>
     * 새로운 창을 생성한 경우, 생성된 view에 대한 이벤트 처리가 불가능하므로, 이벤트가 필요한 경우 등록하여야
     * 한다.
     * 
     * @param view
     *            새창을 생성한 webview
     * @param isDialog
     *            새창을 dialog로 표시할지 여부
     * @param isUserGesture
     *            user action에 의해서 생성되었는지 여부.
     * @param resultMsg
     *            새창의 webview에 대한 처리결과 메시지.
     * @return 창 생성을 Handler가 요청할 것인지에 대한 flag
     */
    public boolean onCreateWindow(WebView view, boolean isDialog,
            boolean isUserGesture, Message resultMsg);
}
