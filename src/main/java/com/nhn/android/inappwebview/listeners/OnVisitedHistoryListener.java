package com.nhn.android.inappwebview.listeners;

import android.webkit.WebView;

/**
 * 방문 기록 변경 이벤트.
 * 
 */
public interface OnVisitedHistoryListener {

    /**
     * 방문 기록이 갱신되었을 때 호출된다.
     * 
     * @param view
     *            기록이 갱신된 webview
     * @param url
     *            방문한 url
     * @param isReload
     *            새로고침에 의한 방문이면 true
     */
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
}
