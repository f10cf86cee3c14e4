package com.nhn.android.inappwebview.plugins;

import android.webkit.WebView;

import com.nhn.android.inappwebview.WebServicePlugin;

/**
 * Naver redirect url( //cc.naver.com/, //cr.naver.com/ )에 대한 플러그인.
 * <p>
 * 직접 처리하지 않고 false를 리턴한다.
 * 
 */
public class NaverRedirectPlugIn extends WebServicePlugin {

    @Override
    public int getPlugInCode() {
        return WebServicePlugin.PLUGIN_NAVER_REDIRECT;
    }

    @Override
    public boolean isMatchedURL(String strUrl) {
        return strUrl.indexOf("//cc.naver.com/") >= 0 || strUrl.indexOf("//cr.naver.com/") >= 0;
    }

    @Override
    public boolean processURL(WebView view, String strUrl, Object data) {
        return false;
    }
}
