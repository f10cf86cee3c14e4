/*
 * Shows search results in a web view from NStoreWebViewFragment; the URL constructor sets
 * mBaseUrl. shouldOverrideUrlLoading first lets the superclass handle a link. If it does not, app
 * detail links go to AppEndPageLauncher and adult check links open a mini browser. Real-name check
 * links load normally in the web view. Every other URL is reloaded by this fragment after 50 ms
 * through loadSearchUrl.
 */
package com.nhn.android.nstore.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreWebViewFragment;

/**
 * 검색결과 웹뷰 프래그먼트.
 */
public class SearchResultWebViewFragment extends NStoreWebViewFragment {

    /**
     * Holds the superclass's answer for the last URL checked, kept apart from the local result
     * that is returned.
     */
    protected boolean result = false;

    public SearchResultWebViewFragment() {
    }

    public SearchResultWebViewFragment(String url) {
        mBaseUrl = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLogTag("AppSearch");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts true, so each link this method handles itself is kept out of the web view's own
        // loading.
        boolean result = true;

        this.result = super.shouldOverrideUrlLoading(view, url);;

        if (this.result == false) {

            if (WebViewUrlUtils.isAppEndUrl(url)) { // 앱 엔드 페이지.
                AppEndPageLauncher.requestAppEndInfo(getActivity(), url, "go_home");
            } else {

                if (this.result == false) {
                    // The adult check URL contains the plain real-name URL, so it is tested first.
                    // indexOf > 0 needs the match to start after the first character, as it does
                    // in any URL with a scheme.
                    if (url.indexOf("nid.naver.com/mobile/user/help/realNameCheck.nhn?m=viewAdultUserAuth") > 0) {
                        // 19금 인증.
                        openMiniBrowser(url, ACTIVITY_CODE_ADULT_AUTH);
                    } else if (url.indexOf("nid.naver.com/mobile/user/help/realNameCheck.nhn") > 0) {
                        // 실명인증.
                        result = false;
                    } else {
                        // 검색 페이지 이동.
                        loadSearchUrl(url);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Loads the URL in mWebView after 50 ms. mWebView and url are checked again when the runnable
     * runs.
     */
    public void loadSearchUrl(final String url) {
        // 딜레이 처리.
        if(mWebView != null && url != null) {
            mWebView.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (mWebView != null && url != null) {
                        mWebView.loadUrl(url);
                    }       
                }
            }, 50L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);

        mWebView.requestFocus();
        return layout;
    }

}
