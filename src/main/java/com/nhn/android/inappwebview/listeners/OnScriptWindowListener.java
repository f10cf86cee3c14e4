package com.nhn.android.inappwebview.listeners;

import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * JavaScript의 새 창 생성과 alert(), confirm(), prompt(), onbeforeunload 대화상자에 대한 이벤트.
 * <p>
 * 등록되면 InAppWebChromeClient의 기본 처리를 대신한다. true를 반환한 경우 JsResult의
 * confirm()/cancel()은 listener가 직접 호출해야 한다.
 * 
 */
public interface OnScriptWindowListener {

    /**
     * window.open() 등으로 새 창을 만들어야 할 때 호출된다.
     * 
     * @param view
     *            새 창을 요청한 webview
     * @param isDialog
     *            새 창을 dialog로 표시할지 여부
     * @param isUserGesture
     *            user action에 의해서 생성되었는지 여부
     * @param resultMsg
     *            새 창의 webview를 전달할 메시지
     * @return 새 창을 만들면 true.
     */
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    /**
     * javascript alert()가 발생한 경우.
     * 
     * @return 직접 처리하면 true.
     */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result);

    /**
     * javascript confirm()가 발생한 경우.
     * 
     * @return 직접 처리하면 true.
     */
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result);

    /**
     * javascript prompt()가 발생한 경우.
     * 
     * @param defaultValue
     *            입력란의 기본 값
     * @return 직접 처리하면 true.
     */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

    /**
     * 페이지를 떠나기 전 onbeforeunload 확인이 필요한 경우.
     * 
     * @return 직접 처리하면 true.
     */
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

    /**
     * JavaScript 실행 시간이 초과된 경우.
     * 
     * @return 스크립트를 계속 실행하려면 true, 중단하려면 false.
     */
    public boolean onJsTimeout();
}
