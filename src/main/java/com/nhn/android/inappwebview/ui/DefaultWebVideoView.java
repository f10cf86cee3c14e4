/*
 * Handles a WebView's full-screen video callbacks by covering a host ViewGroup with an opaque
 * black frame that holds the video's custom view, and by removing that frame on hide. While the
 * video loads it offers a vertical spinner-and-text view, and it supplies no default poster.
 */
package com.nhn.android.inappwebview.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;

public class DefaultWebVideoView implements OnVideoCustomViewListener {
    ViewGroup mViewGroup = null;
    FrameLayout  overlayView = null;
    int mVideoPosterId = 0;

    public DefaultWebVideoView(ViewGroup aViewGroup) {
        mViewGroup = aViewGroup;
    }

    @Override
    public View getVideoLoadingProgressView() {
        // A new layout is built on every call, using the host's context.
        LinearLayout mLinearLayout = new LinearLayout(mViewGroup.getContext());
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        ProgressBar progressBar = new ProgressBar(mViewGroup.getContext());
        progressBar.setIndeterminate(true);

        TextView text = new TextView(mViewGroup.getContext());
        text.setText("Progress..");

        mLinearLayout.addView(progressBar);
        mLinearLayout.addView(text);
        return mLinearLayout;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }


    @Override
    public boolean onShowCustomView(View aCustomView, WebChromeClient.CustomViewCallback aCustomViewCallback) {
        // The frame fills mViewGroup, and its opaque black background hides the page behind the
        // video.
        overlayView = new FrameLayout(aCustomView.getContext());
        overlayView.setBackgroundColor(0xFF000000);
        overlayView.addView(aCustomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mViewGroup.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return true;
    }

    @Override
    public boolean onShowCustomView(View aCustomView, WebChromeClient.CustomViewCallback aCustomViewCallback, int aOrientation) {
        // The requested orientation is ignored, and the view is shown exactly as in the
        // two-argument form.
        onShowCustomView(aCustomView, aCustomViewCallback);
        return true;
    }

    @Override
    public boolean onHideCustomView() {
        // Returns false only when no overlay has been shown yet. overlayView keeps its reference
        // after removal, so later calls also return true.
        boolean mIsDone = false;
        if (overlayView != null) {
            mViewGroup.removeView(overlayView);
            mIsDone = true;
        }
        return mIsDone;
    }
}
