package com.nhn.android.nstore.common.end;

/**
 * CommonEndActivity가 본문에 띄울 웹뷰 종류.
 */
public enum EndActivityWebView {

    /** 일반 웹뷰. 특별전 url은 메뉴 pager로 보여준다. */
    DEFAULT_WEB_VIEW,

    /** 게임 채널링 프로필 웹뷰. 모든 링크를 제자리에서 열고 이미지 첨부와 자르기를 처리한다. */
    CHANNELING_WEB_VIEW;

    /**
     * Matches the constant name; null or an unknown name gives DEFAULT_WEB_VIEW.
     */
    public static EndActivityWebView find(String name) {
        for (EndActivityWebView webView : values()) {
            if (webView.name().equals(name)) {
                return webView;
            }
        }
        return DEFAULT_WEB_VIEW;
    }
}
