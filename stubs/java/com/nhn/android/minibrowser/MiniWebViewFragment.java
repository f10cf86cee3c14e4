/*
 * Stand-in for the mini browser library's web view fragment, which can't be had here: a support
 * Fragment (the tree's InAppWebViewFragment) holding an InAppBaseWebView and a bottom toolbar.
 *
 * - The page is the data URL of the host activity's intent; the intent is handed to
 *   setIntentData (extra "mode", 0 by default) when the fragment is created.
 * - mMiniToolbar is the tree's MiniBrowserToolBar (back, forward, open in browser, close), which
 *   getTailView returns as the tail of the layout. A host may hand in a bar of its own with
 *   setMiniToolbar before the view is made; that bar takes the toolbar's place and is always
 *   placed at the bottom, even when a subclass returns no tail view.
 * - Links that are not http(s) (market://, appstore://, intent targets of other apps) are handed
 *   to the system as ACTION_VIEW.
 * - onBackKeyPressed goes back in the page history and answers true while it could.
 */
package com.nhn.android.minibrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.inappwebview.webbrowser.MiniBrowserToolBar;

public class MiniWebViewFragment extends InAppWebViewFragment {

    public static final String EXTRA_MODE = "mode";

    protected int mMode = 0;
    protected View mMiniToolbar = null;

    private boolean mToolbarFromHost = false;
    private String mStartUrl = null;

    /**
     * The toolbar's close key sends what 0.
     */
    private final Handler mToolbarHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    };

    /**
     * Replaces the browser toolbar with the host's own bar. Call before the view is created.
     */
    public void setMiniToolbar(View toolbar) {
        mMiniToolbar = toolbar;
        mToolbarFromHost = (toolbar != null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mStartUrl = intent.getDataString();
            setIntentData(intent);
        }
    }

    public void setIntentData(Intent intent) {
        mMode = intent.getIntExtra(EXTRA_MODE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMiniToolbar == null) {
            MiniBrowserToolBar toolBar = new MiniBrowserToolBar(container.getContext());
            toolBar.mHandler = mToolbarHandler;
            mMiniToolbar = toolBar;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getTailView(View container) {
        if (mMiniToolbar instanceof MiniBrowserToolBar) {
            ((MiniBrowserToolBar) mMiniToolbar).mWebView = mWebView;
        }
        return mMiniToolbar;
    }

    @Override
    public void onCreatedWebViewLayout(ViewGroup parentContainer, InAppBaseWebView createdWebView) {
        super.onCreatedWebViewLayout(parentContainer, createdWebView);

        if (mToolbarFromHost && mMiniToolbar.getParent() == null && mLayoutCreater.tailView != null) {
            mLayoutCreater.tailView.addView(mMiniToolbar, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null && mStartUrl != null) {
            loadURL(mStartUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url) || URLUtil.isJavaScriptUrl(url)
                || URLUtil.isAboutUrl(url) || URLUtil.isDataUrl(url)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing on the device takes this link; the page stays where it is
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (mMiniToolbar instanceof MiniBrowserToolBar) {
            ((MiniBrowserToolBar) mMiniToolbar).updateHistory();
        }
    }

    /**
     * True when the page went back; false tells the host to close.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
