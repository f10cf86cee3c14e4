package com.nhn.android.inappwebview.webbrowser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;

/**
 * 미니 브라우저에서 HTML5 video를 전체 화면으로 보여준다.
 * <p>
 * video view는 검은 배경의 overlay에 담겨 root view 위에 올라가고, 닫을 때 overlay를 떼어낸 뒤
 * webview에 알린다. 화면 방향을 요청받은 경우 닫을 때 원래 방향으로 되돌린다.
 */
public class VideoCustomView implements OnVideoCustomViewListener {

    InAppBaseWebView mWebView = null;
    ViewGroup mRootView = null;

    FrameLayout mOverlayView = null;
    View mCustomView = null;
    WebChromeClient.CustomViewCallback mCustomViewCallback = null;

    /** 방향을 바꾸기 전의 요청 방향. 바꾸지 않았으면 null */
    Integer mOriginalOrientation = null;

    /**
     * rootView는 overlay를 올릴 ViewGroup이어야 한다.
     */
    public VideoCustomView(InAppBaseWebView webView, View rootView) {
        mWebView = webView;
        mRootView = (ViewGroup) rootView;
    }

    @Override
    public View getVideoLoadingProgressView() {
        ProgressBar progressBar = new ProgressBar(mRootView.getContext());
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    /**
     * 이미 표시 중이면 새 view는 바로 닫고 false를 반환한다.
     */
    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (mOverlayView != null) {
            callback.onCustomViewHidden();
            return false;
        }

        mOverlayView = new FrameLayout(mRootView.getContext());
        // Alpha FF makes the backdrop fully opaque black, so the page does not show through.
        mOverlayView.setBackgroundColor(0xFF000000);
        mOverlayView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mRootView.addView(mOverlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mCustomView = view;
        mCustomViewCallback = callback;
        mWebView.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * 요청 방향은 webview가 Activity에 붙어 있을 때만 적용된다.
     */
    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation) {
        boolean shown = onShowCustomView(view, callback);
        if (shown) {
            Activity activity = getActivity();
            if (activity != null) {
                mOriginalOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(requestedOrientation);
            }
        }
        return shown;
    }

    /**
     * 표시 중인 overlay가 없으면 false를 반환한다.
     */
    @Override
    public boolean onHideCustomView() {
        if (mOverlayView == null) {
            return false;
        }

        mOverlayView.removeView(mCustomView);
        mRootView.removeView(mOverlayView);
        mOverlayView = null;
        mCustomView = null;
        mWebView.setVisibility(View.VISIBLE);

        if (mOriginalOrientation != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(mOriginalOrientation);
            }
            mOriginalOrientation = null;
        }

        // The web view leaves full screen only after this call.
        WebChromeClient.CustomViewCallback callback = mCustomViewCallback;
        mCustomViewCallback = null;
        callback.onCustomViewHidden();
        return true;
    }

    public boolean isVisiableOverlayView() {
        return mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE;
    }

    private Activity getActivity() {
        Context context = mWebView.getContext();
        return (context instanceof Activity) ? (Activity) context : null;
    }
}
