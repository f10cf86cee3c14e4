package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 페이지 정보 변경에 대한 이벤트.
 * 
 */
public interface OnReceivedPageInfoListener {

    /**
     * 페이지 제목이 수신되면서(title 변경시), 변경된 값을 전달하고, 반영여부를 결정한다.
     * 
     * @param view
     *            Title이 변경된 webview
     * @param title
     *            변경된 title
     */
    public void onReceivedTitle(WebView view, String title);

    /**
     * 페이지 Icon이 수신되면서(Icon 변경시), 변경된 값을 수신하여 반영한다.
     * 
     * @param view
     *            icon이 변경된 webview
     * @param icon
     *            변경된 icon
     */
    public void onReceivedIcon(WebView view, Bitmap icon);
}
