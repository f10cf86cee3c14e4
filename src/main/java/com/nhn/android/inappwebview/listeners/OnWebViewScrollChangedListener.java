package com.nhn.android.inappwebview.listeners;

/**
 * Scroll 관련 이벤트 제공.
 * 
 */
public interface OnWebViewScrollChangedListener {

    /**
     * Webview내용의 scroll 좌표(l,t)가 변경되었을 때 호출된다.
     * 
     * @param l
     *            수평 offset
     * @param t
     *            수직 offset
     * @param oldl
     *            변경 전 수평 offset
     * @param oldt
     *            변경 전 수직 offset
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt);

    /**
     * 
     * Scroll 이벤트가 발생한 경우, touch의 이동량을 계산한다.
     * 
     * @param scrollOffset
     *            컨텐츠의 세로 스크롤 위치
     */
    public void scrollcomputed(int scrollOffset);
}
