package com.nhn.android.nstore.common.end;

import android.net.Uri;
import android.webkit.WebView;

import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreWebViewFragment;
import com.nhn.android.nstore.main.NstoreActivityLauncher;
import com.nhn.android.nstore.main.endUi.EndLNB;

/**
 * Web view of a CommonEndActivity page, or one page of a menu pager (NStoreCommonEndPage).
 * Links the base fragment does not take open where they belong: app details through
 * AppEndPageLauncher, home tabs in the main activity, other pages in a new CommonEndActivity.
 */
public class CommonEndWebViewFragment extends NStoreWebViewFragment {

    public CommonEndWebViewFragment() {
        super();
    }

    public CommonEndWebViewFragment(String url) {
        mBaseUrl = url;
    }

    /**
     * Page at position of a menu pager. It loads that menu's path on the host of url, e.g. url
     * "http://host/a/specialTheme.nhn?x=1" and menu path "/b.nhn?y=2" give "http://host/b.nhn?y=2".
     * Without url the store host is used.
     */
    public CommonEndWebViewFragment(int position, String url, EndLNB[] menus) {
        mBaseUrl = getHost(url) + menus[position].getUrl();
    }

    private static String getHost(String url) {
        if (url == null) {
            return WebViewUrlUtils.HTTP_HOST;
        }
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * Returns false only for the real-name check page, which the web view loads itself; the
     * adult check variant opens in a mini browser with ACTIVITY_CODE_ADULT_AUTH.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        if (url.indexOf(LOAD_REALNAME_AUTH_CHECK) > 0) {
            openMiniBrowser(url, ACTIVITY_CODE_ADULT_AUTH);
            return true;
        } else if (url.indexOf(LOAD_REALNAME_CHECK) > 0) {
            return false;
        }

        if (WebViewUrlUtils.isAppEndUrl(url)) {
            AppEndPageLauncher.requestAppEndInfo(getActivity(), url, null);
            return true;
        }

        int viewId = WebViewUrlUtils.checkHomeMenuAndGetViewId(url);
        if (viewId != -1) {
            NstoreActivityLauncher.launchActivityAndShowTab(getActivity(), viewId);
            return true;
        }

        return startCommonActivity(url);
    }
}
