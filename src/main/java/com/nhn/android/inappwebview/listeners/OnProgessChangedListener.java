package com.nhn.android.inappwebview.listeners;

import android.webkit.WebView;

/**
 * 페이지 로딩 진행률 변경 이벤트.
 * 
 */
public interface OnProgessChangedListener {

    /**
     * 페이지 로딩 진행률이 변경되었을 때 호출된다.
     * 
     * @param view
     *            로딩 중인 webview
     * @param newProgress
     *            0 ~ 100 사이의 진행률
     */
    public void onProgressChanged(WebView view, int newProgress);
}
