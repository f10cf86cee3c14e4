/*
 * A footer bar of four buttons bound to the web view it is given: back and forward step through
 * history, the open key passes the current URL to an outside app when mCanOpenBrowser allows it,
 * and the end key sends message 0 to mHandler. The owner must set mWebView and mHandler before the
 * open and end keys are used, since those listeners use them without a null check. updateHistory
 * marks the back and forward buttons as selected to mirror what the web view can do.
 */
package com.nhn.android.inappwebview.webbrowser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.inappwebview.InAppBaseWebView;

public class MiniBrowserToolBar extends FrameLayout {

    View mainView = null;
    public InAppBaseWebView mWebView = null;
    public Handler mHandler = null;
    public boolean mCanOpenBrowser = true;
    private Context context = null;

    public MiniBrowserToolBar(Context context) {
        super(context);
        // init runs before context is saved; its listeners read context only when clicked, by
        // which time it is set.
        init();
        this.context = context;
    }

    public MiniBrowserToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.context = context;
    }
    
    void openBrowser(String url) {

        // A null url does nothing; otherwise getContext is tried first and, if no activity handles
        // the URL, the same intent is retried through the context saved by the constructor, with a
        // second failure ignored.
        if (url != null) {
            try {

                Intent i = new Intent(Intent.ACTION_VIEW);

                Uri u = Uri.parse(url);

                i.setData(u);

                getContext().startActivity(i);

            }
            catch (ActivityNotFoundException e) {

                Intent i = new Intent(Intent.ACTION_VIEW);

                Uri u = Uri.parse(url);

                i.setData(u);

                if (context != null) {
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e2) {
                    }
                }
            }
        }
    }

    void init() {

        View mainView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_minibrowser_toolbar, null);
        addView(mainView);
        findViewById(R.id.webview_backkey).setOnClickListener(mBackKeyListener);
        findViewById(R.id.webview_forwordkey).setOnClickListener(
                mFwdKeyListener);
        
        findViewById(R.id.webview_gotoKey).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mCanOpenBrowser) {
                    String url = mWebView.getUrl();
                    openBrowser(url);
                }
                
            }
        });
        findViewById(R.id.webview_endkey).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                mHandler.obtainMessage(0).sendToTarget();
            }
        });
    }


    OnClickListener mBackKeyListener = new OnClickListener() {
        public void onClick(View v) {
            // Does nothing when no web view is set or there is no history in that direction.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }
        };
    };

    OnClickListener mFwdKeyListener = new OnClickListener() {
        public void onClick(View v) {
            if (mWebView != null && mWebView.canGoForward()) {
                mWebView.goForward();
            }
        };
    };

    /**
     * Needs mWebView set; each button is selected exactly when the web view can move in its
     * direction.
     */
    public void updateHistory() {

        if (mWebView.canGoBack()) {
            findViewById(R.id.webview_backkey).setSelected(true);
        } else {
            findViewById(R.id.webview_backkey).setSelected(false);
        }

        if (mWebView.canGoForward()) {
            findViewById(R.id.webview_forwordkey).setSelected(true);
        } else {
            findViewById(R.id.webview_forwordkey).setSelected(false);
        }
    }
}
