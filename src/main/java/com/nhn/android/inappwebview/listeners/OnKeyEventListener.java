package com.nhn.android.inappwebview.listeners;

import android.view.KeyEvent;

/**
 * Key조작에 관련된 유저의 조작.
 * 
 */
public interface OnKeyEventListener {

    /**
     * Webview에서 Key를 입력했을 경우, 그 key에 대한 Callback.
     * 
     * @param keyCode
     *            입력된 key code
     * @param event
     *            입력된 key event
     */
    public void onKeyDown(int keyCode, KeyEvent event);
}
