package com.nhn.android.inappwebview.plugins;

import android.webkit.WebView;

import com.nhn.android.inappwebview.WebServicePlugin;

/**
 * 무시해야 하는 URL(about: 페이지)에 대한 플러그인.
 * <p>
 * about:blank 같은 내부 페이지로의 이동은 처리된 것으로 보고 아무것도 하지 않는다. 그래서 뒤의
 * 플러그인과 페이지 로딩 리스너가 이 URL을 외부 링크로 열지 않는다.
 * 
 */
public class IgnoreCasePlugIn extends WebServicePlugin {

    static final String IGNORE_SCHEME = "about:";

    public IgnoreCasePlugIn() {
    }

    @Override
    public int getPlugInCode() {
        return PLUGIN_IGNORE_CASE;
    }

    @Override
    public boolean isMatchedURL(String strUrl) {
        return strUrl.toLowerCase().startsWith(IGNORE_SCHEME);
    }

    /**
     * 항상 true를 반환하여 URL을 소비한다. webview는 이동하지 않는다.
     */
    @Override
    public boolean processURL(WebView view, String strUrl, Object data) {
        return true;
    }
}
