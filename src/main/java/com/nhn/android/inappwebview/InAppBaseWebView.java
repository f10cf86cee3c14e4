/*
 * A WebView subclass that applies a fixed set of browser settings when built, appends a key to the
 * user agent, and passes listener setters through to the WebViewClient and WebChromeClient it
 * keeps from setWebViewClient and setWebChromeClient. Those setters cast the stored clients to
 * InAppBaseWebViewClient or InAppWebChromeClient, so the clients must be set first and be of those
 * types; until then the setters do nothing. An optional embedded title bar view is shifted up as
 * the page scrolls. destroy shuts the WebView down and then calls finish on each stored client.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nhn.android.inappwebview.listeners.OnFormSubmssionListener;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnHttpAuthRequestListener;
import com.nhn.android.inappwebview.listeners.OnKeyEventListener;
import com.nhn.android.inappwebview.listeners.OnNaverLoginRequestHandler;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.listeners.OnWebViewScrollChangedListener;
import com.nhn.android.inappwebview.system.InAppWebViewSettings;
import com.nhn.android.log.NLogger;
import com.nhn.android.system.SystemInfo;

import java.lang.reflect.Method;

public class InAppBaseWebView extends WebView {

	public boolean bIsFromAddView = false;

	/**
	 * Wraps getSettings() and is created in init only after the default settings have been
	 * applied.
	 */
	protected InAppWebViewSettings mSettings = null;
	
	/**
	 * Set only through the overridden setWebViewClient below; the listener setters and destroy
	 * cast it to InAppBaseWebViewClient, so any other client type makes them throw
	 * ClassCastException.
	 */
	protected WebViewClient mWebViewClient = null;
	protected WebChromeClient mWebChromeClient = null;
	
	/**
	 * Null unless a subclass assigns it; onTouchEvent calls it before its own handling and ignores
	 * its return value.
	 */
	protected View.OnTouchListener mTouchListener = null;
	
	private OnKeyEventListener onKeyEventListener;
	private OnWebViewScrollChangedListener mScrollChagnedListener = null;
	
	/**
	 * Moved by adjustTitleVisible; while it is null the title height counts as 0 and no adjustment
	 * is made.
	 */
	private View mTitleBar;

	public InAppBaseWebView(Context context) {
		super(context);
		init(context);
	}

	public InAppBaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InAppBaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public InAppWebViewSettings getInAppWebViewSettings() {
		return mSettings;
	}

	/**
	 * Each constructor calls this after super(). Defaults and the focus-on-touch listener are
	 * applied first, then the settings wrapper is built, then the key is appended to the existing
	 * user agent with a separating space.
	 */
	protected void init(Context context) {

		setDefaultWebSettings();
		setDefaultListeners();

		mSettings = new InAppWebViewSettings(getSettings());

		// User-Agent 변경
		String key = InAppWebViewSettings.getNaverUserAgentKey(getContext());
		getSettings().setUserAgentString(
				getSettings().getUserAgentString() + " " + key);
	}

	/**
	 * The listener is only notified and its result is ignored; the event always goes on to the
	 * WebView.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onKeyEventListener != null) {
			onKeyEventListener.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Keeps the page at the top when asked to scroll by exactly the title height from the top:
	 * with a 120 px title bar and scrollY 0, scrollTo(0, 120) becomes scrollTo(0, 0). Every other
	 * y passes through unchanged.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x,
				(getTitleHeight() == y && getScrollY() == 0) ? 0 : y);
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent typed with the MIME type. If no activity can start,
	 * it retries with setData, which clears the type, so any viewer for the URI may match. A
	 * failure on the retry is swallowed.
	 */
	final DownloadListener mDefaultDownloadListener = new DownloadListener() {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			Intent in = new Intent(Intent.ACTION_VIEW);
			Uri source = Uri.parse(url);

			// Let a viewer for the MIME type open the download
			in.setDataAndType(source, mimetype);
			try {
				getContext().startActivity(in);
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					in.setData(Uri.parse(url));
					getContext().startActivity(in);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Also public, so calling it again resets these values. Zoom controls are hidden only on API
	 * 11 and above, where setDisplayZoomControls exists. The database and app cache paths are
	 * built from the package name under the app's data directory.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setDefaultWebSettings() {
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(false);
		webSettings.setDefaultTextEncodingName("EUC-KR");

		if (SystemInfo.isPluginSupported()) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}

		webSettings.setAppCacheEnabled(true);
		webSettings.setNeedInitialFocus(false);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);

		webSettings.setGeolocationEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Multiple window로 처리하려면 아래의 두 인자를 true로 설정한다(기본은 false).
		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath("/data/data/" + getContext().getPackageName() + "/database");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Application Cache
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 8MB
		webSettings.setAppCachePath("/data/data/" + getContext().getPackageName() + "/cache");

		// Scrollbar Overlay
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
	}

	/**
	 * Keeps a reference so the listener setters and destroy can reach this client.
	 */
	@Override
    public void setWebViewClient(WebViewClient webViewClient)
    {
		mWebViewClient = webViewClient;
		super.setWebViewClient(webViewClient);
    }
    
	@Override
    public void setWebChromeClient(WebChromeClient webChromeClient)
    {
		mWebChromeClient = webChromeClient;
		super.setWebChromeClient(webChromeClient);
    }
    
	/**
	 * Uses the standard touch listener slot, which is separate from mTouchListener.
	 */
	public void setDefaultListeners()
    {
		setOnTouchListener(mDefaultOnTouchListener);
    }
	
	/**
	 * Like the setters below, this does nothing while no client is set. The listener is stored
	 * only inside the client, so it is lost if the client is replaced later.
	 */
	public void setOnUrlControlLister(OnFormSubmssionListener onUrlControlListener) {
		if(mWebViewClient!=null)
			((InAppBaseWebViewClient) mWebViewClient).mUrlControlListener = onUrlControlListener;
	}

	public void setOnKeyEventListener(OnKeyEventListener keyEventListener) {
		this.onKeyEventListener = keyEventListener;
	}

	public void setOnPageLoadingListener(OnPageLoadingListener pageLoadingListener) {
		if(mWebViewClient!=null)
			((InAppBaseWebViewClient) mWebViewClient)
				.mPageLoadingListener = pageLoadingListener;
	}
	
	public void setOnProgressChangedListener(OnProgessChangedListener progessChangedListener) {
		if(mWebChromeClient!=null)
			((InAppWebChromeClient) mWebChromeClient)
				.mProgessChangedListener = progessChangedListener;
	}

	public void setOnNaverLoginRequestHandler(OnNaverLoginRequestHandler loginRequestListener) {
		if(mWebViewClient!=null)
			((InAppBaseWebViewClient) mWebViewClient)
				.mLoginRequestHandler = loginRequestListener;
	}
	
	public void setOnHttpAuthRequestListener(OnHttpAuthRequestListener httpAuthRequestListener) {
		if(mWebViewClient!=null)
			((InAppBaseWebViewClient) mWebViewClient)
				.mHttpAuthRequestListener = httpAuthRequestListener;
	}
	
	public void setOnReceivedPageInfoListener(OnReceivedPageInfoListener receivedPageInfoListener) {
		if(mWebChromeClient!=null)
			((InAppWebChromeClient) mWebChromeClient)
				.mReceivedPageInfoListener = receivedPageInfoListener;
	}
	
	public void setOnVideoCustomViewListener(OnVideoCustomViewListener videoCustomViewListener) {
		if(mWebChromeClient!=null)
			((InAppWebChromeClient) mWebChromeClient)
				.mVideoCustomViewListener = videoCustomViewListener;
	}
	
	public void setOnGeoLocationAgreementListener(OnGeoLocationAgreementListener geoLocationAgreementListener) {
		if(mWebChromeClient!=null)
			((InAppWebChromeClient) mWebChromeClient)
				.mGeoLocationAgreementListener = geoLocationAgreementListener;
	}

	/**
	 * Scrollable height: content height scaled to pixels and floored, minus the height inside the
	 * padding, never below 0. With content 1000, scale 1.5 and height 900 with no padding, this
	 * gives 1500 − 900 = 600.
	 */
	private int getScrollRange() {
		int maxJustifyHeight = getHeight() - getPaddingBottom() - getPaddingTop();
		
		int scrollRange = (int) Math.max(0, FloatMath.floor(getContentHeight() * getScale()) -
				maxJustifyHeight);
		return scrollRange;
	}

	/**
	 * On ACTION_DOWN it requests focus if the view lacks it, and returns false so the WebView
	 * still handles the touch.
	 */
	protected final View.OnTouchListener mDefaultOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View view, android.view.MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus())
            {
                view.requestFocus();
            }
            return false;
        }
	};
	
	/**
	 * When the view sits in a RelativeLayout with a nonzero top margin, the incoming event is
	 * changed in place to ACTION_CANCEL, passed to super and reported as unhandled. Touches are
	 * therefore dropped while the view is offset.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchListener != null)
			mTouchListener.onTouch(this, event);
		
		if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			if(params.topMargin != 0) {
				event.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(event);
				return false;
			}
		}

        return super.onTouchEvent(event);
	}
	 
	/**
	 * Sends a shift-down key event to the view, registers the view for a context menu and shows a
	 * toast. If the context is not an Activity, the cast throws; that exception, like any other,
	 * is caught and logged.
	 */
	public void emulateShiftHeld(final WebView view) {
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(view);
			((Activity) getContext()).registerForContextMenu(view);

			Toast.makeText(getContext(), "select_text_now",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			NLogger.e("dd", "Exception in emulateShiftHeld()", e);
		}
	}

	/**
	 * The WebView is destroyed first, then finish is called on each client that was set.
	 */
	public void destroy() {
		super.destroy();

		if (mWebViewClient != null)
			((InAppBaseWebViewClient) mWebViewClient).finish();
		if (mWebChromeClient != null)
			((InAppWebChromeClient) mWebChromeClient).finish();
	}

	public void goTop() {
		scrollTo(0, 0);
	}

	/**
	 * The scroll listener is told first, then the title bar is repositioned, and only then is
	 * super called.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (mScrollChagnedListener != null)
			mScrollChagnedListener.onScrollChanged(l, t, oldl, oldt);
		
		adjustTitleVisible();
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Passes every computed offset to the scroll listener and returns it unchanged.
	 */
	@Override
	public int computeVerticalScrollOffset() {
		int scrolloffset = super.computeVerticalScrollOffset();

		if (mScrollChagnedListener != null)
			mScrollChagnedListener.scrollcomputed(scrolloffset);

		return scrolloffset;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}
	
	/**
	 * Translation is −min(scrollY, titleHeight): with a 120 px bar, scrollY 50 gives −50 and
	 * scrollY 300 gives −120, fully hidden. setTranslationY requires API 11. Nothing happens when
	 * SystemInfo reports a hidden title bar or no bar is set.
	 */
	@SuppressLint("NewApi") 
	public void adjustTitleVisible() {
		if (!SystemInfo.hasHiddenWebTitleBar() && mTitleBar != null) {
			final int titleHeight = getTitleHeight();
			int scrollY = getScrollY();
			if (titleHeight < scrollY) {
				scrollY = titleHeight;
			} 
			mTitleBar.setTranslationY(- scrollY);
		}
	}
	
	/**
	 * Uses the measured height, so the result is 0 before the bar has been laid out.
	 */
	public int getTitleHeight() {
		return mTitleBar == null? 0 : mTitleBar.getHeight();
	}

	public void onSetEmbeddedTitleBar(View title) {
		mTitleBar = title;
	}
	
	/**
	 * The bar is stored before the reflective call, so it stays set even if the call fails.
	 * getMethod throws NoSuchMethodException when the platform's WebView has no public
	 * setEmbeddedTitleBar, and every exception reaches the caller.
	 */
	public void setEmbeddedTitleBar(WebView webView, View titlebar) throws Exception {
		onSetEmbeddedTitleBar(titlebar);

		final Method method = WebView.class.getMethod("setEmbeddedTitleBar", View.class);
        method.invoke(webView, titlebar);
	}
}
