/*
 * Hosts an in-app WebView inside a generated layout and routes navigation through a chain of URL
 * plug-ins. onCreate registers the plug-ins, builds the view, and then wires the web-view client,
 * the chrome client and the download listener; the client receives this activity as its plug-in
 * host. loadURL gives every URL to the plug-in chain first, and the WebView loads it only if no
 * plug-in consumes it. A flag keeps WebView timer pause and resume calls in step with the
 * lifecycle. Another flag, set by downloads and plug-in matches, makes the page reload on the next
 * resume. Most listener and adapter callbacks are empty defaults meant for subclasses.
 */
package com.nhn.android.inappwebview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.plugins.CustomUriPlugIn;
import com.nhn.android.inappwebview.plugins.IgnoreCasePlugIn;
import com.nhn.android.inappwebview.plugins.KnownUriPlugIn;
import com.nhn.android.inappwebview.ui.DefaultLayoutCreater;
import com.nhn.android.inappwebview.ui.WebViewResources;
import com.nhn.android.system.AppstoreInstaller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class InAppBaseWebViewActivity extends Activity implements OnPageLoadingListener, DefaultLayoutCreater.ViewAdapter, WebServicePlugin.IWebServicePlugin {
	static final String				TAG								= "InAppBaseWebViewActivity";
	static final int				ACTIVITY_REQUEST_CODE_LOGIN				= 10;
	static final int				ACTIVITY_REQUEST_CODE_LOCATION_AGREE	= 11;
	public static final int			ACTIVITY_REQUEST_CODE_URL_INPUT			= 12;
	public static final int			ACTIVITY_REQUEST_OPEN_SETTINGS          = 13;

	
	static final int				MENU_ID_BACK							= 0;
	static final int				MENU_ID_FORWARD							= 1;
	static final int				MENU_ID_RETRY							= 2;	
	static final int				MENU_ID_HOME							= 3;
	static final int				MENU_ID_OPEN_BROWSER					= 4;
	static final int				MENU_ID_GO_TOP							= 5;
	static final int				MENU_ID_OPEN_BAR						= 6;
	static final int				MENU_ID_HIDE_BAR						= 7;
	static final int				MENU_ID_LOCATION_SEARCH_ON				= 8;
	static final int				MENU_ID_LOCATION_SEARCH_OFF				= 9;
	static final int				MENU_ID_SETTINGS						= 10;
	static final int				MENU_ID_OPEN_SETUP						= 12;
 
	public static final String		EXTRA_RETRY_DISPLAY						= "retry_display";
	static String					mUserAgentKey							= "NAVER(inapp; search; 100)";

	public static final String		SEARCH_KEYWORD_PARAMETER_PREFIX			= "query=";
	public static final String		PATTERN_SEARCH_URL_PREFIX				= "(http://)?(m\\.)?search.naver.com/";
	public static final String		PATTERN_SEARCH_KEYWORD_PREFIX			= "query=[^&]*";
	

	public static final String		SEARCH_HOST								= "m.search.naver.com";
	public static final String		SEARCH_CC								= "cc.naver.com";
	public static final String		SEARCH_HOST_KEY							= "query=";

	
	public static final int			MENU_TYPE_NONE							= 0;
	public static final int			MENU_TYPE_NORMAL						= 1;
	

	/**
	 * processUrl walks this list in insertion order, so the order set in initPlugIns decides which
	 * plug-in gets a URL first.
	 */
	protected Vector<WebServicePlugin>	mPlugInList								= new Vector<WebServicePlugin>();
	protected View						mRootView								= null;
	protected InAppBaseWebView			mWebView								= null;
	boolean								mUseMenu								= true;
	boolean								mRequestLocationAgreeCheck				= false;
	String								mRetryDisplay							= null;
	public static int					ID_HEAD_VIEW							= 10000;
	public static int					ID_TAIL_VIEW							= 10001;
	public static int					ID_BODY_VIEW							= 10002;
	public static int					ID_PROGRESSBAR							= 10003;

	/**
	 * Static, so it is shared by all instances: onCreate increments it and onDestroy decrements
	 * it.
	 */
	static int							mInstanceCount							= 0;
	/**
	 * Starts false, so the first onResume issues resumeTimers; the flag stops either timer call
	 * from being issued twice in a row.
	 */
	boolean								mWebViewTimerResumed					= false;
	boolean								mActivityInPause						= true;
	/**
	 * Read only by pauseWebViewTimersIfResumed: while it is true, a non-forced pause leaves the
	 * timers running.
	 */
	boolean								mPageLoading							= false;
	private Dialog						mLoadingDialog							= null;
	protected boolean					mShowLoginActivity						= false;
	String								mPendingURL;
	String								mFailingUrl;
	UrlLoadingRunnable					mUrlLoadRunnable;
	protected WebViewClient				mWebViewClient;
	protected InAppWebChromeClient		mGeoClient;

	protected int						redirectDuringLogin						= 0;
	protected int						indexBeforeLogin						= 0;

	Bundle								saveStateBundle							= null;
	ArrayList<Integer>					mImageDownloadList						= new ArrayList<Integer>();

	public interface CustomViewListener {
		View getVideoLoadingProgressView();
		boolean onShowCustomView(View view);
		void onHideCustomView();
	}

	com.nhn.android.inappwebview.plugins.InAppFileUploader	mFileUploader			= null;
	/**
	 * Protected so subclasses can extend the chain; the order is custom URIs, then known URIs,
	 * then the ignore-case plug-in.
	 */
	protected void initPlugIns() {
		mPlugInList.add(new CustomUriPlugIn(this));
		mPlugInList.add(new KnownUriPlugIn(this));
		mPlugInList.add(new IgnoreCasePlugIn());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mInstanceCount++;
		super.onCreate(savedInstanceState);
		initPlugIns();
		// Must run before initWebView, because onCreateView is what creates mWebView and
		// initWebView dereferences it immediately.
		setContentView(onCreateView(this));
		// retry label
		mRetryDisplay = WebViewResources.getInstance().getString(WebViewResources.STRING_RETRY);
		initWebView();
	}

	void initWebView() {

		// init passes this activity as the plug-in host, so the client's own plug-ins call back
		// into this activity.
		mWebViewClient = new InAppBaseWebViewClient(this);
		((InAppBaseWebViewClient)mWebViewClient).init(this);
		mWebView.setWebViewClient(mWebViewClient);
		mGeoClient = InAppWebChromeClient.newInstance(this);
		// The uploader is created on the first upload request and reused afterwards;
		// onActivityResult forwards results to it.
		mGeoClient.setFileChooseListener(new com.nhn.android.inappwebview.plugins.InAppFileUploader.FileChooserListener() {

			@Override
			public void uploadFile(ValueCallback<Uri> uploadMsg) {
				if(mFileUploader == null) {
					mFileUploader = new com.nhn.android.inappwebview.plugins.InAppFileUploader(InAppBaseWebViewActivity.this);
				}
				mFileUploader.uploadFile(uploadMsg);
			}
		});
		mWebView.setWebChromeClient(mGeoClient);
		mGeoClient.setContext(this);

		ScrollbarAbs.getInstance().setScrollbar(mWebView);

		// 컨텍스트 메뉴 등록
		registerForContextMenu(mWebView);

		// Downloads go to the app-store installer, and the flag makes the page reload when the
		// user comes back to this activity.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				mNeededToReloadOnResume = true;
				AppstoreInstaller.installInAppWebView(
						InAppBaseWebViewActivity.this, url, mimetype);
			}

		});
	}

	@Override
	public View getHeadView(View parent) {
		return null;
	}

	@Override
	public View getTailView(View parent) {
		return null;
	}

	
	/**
	 * Public and overridable; the layout creator gets this activity as its ViewAdapter, whose head
	 * and tail view getters return null here.
	 */
	public View onCreateView(Context context) {
		mWebView = new InAppBaseWebView(context);

		DefaultLayoutCreater mLayoutCreater = new DefaultLayoutCreater();
		mRootView = mLayoutCreater.createView(context, mWebView, this);
		return mRootView;
	}

	/**
	 * Stops any current load first. If a plug-in consumes the URL, processUrl returns true and the
	 * WebView never loads it; otherwise the text in the buffer is loaded.
	 */
	public void loadURL(String url) {
		mWebView.stopLoading();
		
		StringBuffer urlBuffer = new StringBuffer(url);
		if (!processUrl(urlBuffer)) {
			mWebView.loadUrl(urlBuffer.toString());
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	public void resumeWebViewTimersIfPaused() {
		if (!mWebViewTimerResumed) {
			mWebViewTimerResumed = true;
			mWebView.resumeTimers();
		}
	}

	/**
	 * A forced call always pauses. A non-forced call pauses only when no page is loading and the
	 * activity is paused. For example, onPause during a load leaves the timers running.
	 */
	public void pauseWebViewTimersIfResumed(boolean pauseForced) {
		if (mWebViewTimerResumed
				&& (pauseForced || (!mPageLoading && mActivityInPause))) {
			mWebViewTimerResumed = false;
			mWebView.pauseTimers();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		mActivityInPause = false;
		resumeWebViewTimersIfPaused();
		// Reloads once, then clears the flag so later resumes do not reload again.
		if(mNeededToReloadOnResume) {
			mWebView.reload();
			mNeededToReloadOnResume = false;
		}
		
	}
	boolean mNeededToReloadOnResume = false;
	@Override
	protected void onPause() {
		// Set before the pause check, because pauseWebViewTimersIfResumed reads it in its
		// condition.
		mActivityInPause = true;

		pauseWebViewTimersIfResumed(false);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed = false;

		if (!keyProcessed) {
			keyProcessed = super.onKeyDown(keyCode, event);
		}

		return keyProcessed;
	}

	public boolean onBackKeyPressed() {
		boolean processed = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
		return processed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean keyProcessed = false;

		if (!keyProcessed) {
			keyProcessed = super.onKeyUp(keyCode, event);
		}

		return keyProcessed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	/**
	 * Every plug-in that matches sets the reload-on-resume flag, even when it does not consume the
	 * URL. A matching app-downloader plug-in ends the walk with false, so loadURL still loads the
	 * URL. Otherwise the first plug-in whose processURL returns true ends the walk with true.
	 */
	boolean processUrl(StringBuffer url) {
		String urlParam = url.toString();

		boolean result = false;
		for (Iterator iter = mPlugInList.iterator(); iter.hasNext();) {
			WebServicePlugin plugin = (WebServicePlugin) iter.next();
			if (!plugin.isMatchedURL(urlParam)) {
				continue;
			}
			mNeededToReloadOnResume = true;
			if (plugin.getPlugInCode() == WebServicePlugin.PLUGIN_APP_DOWNLOADER) {
				break;
			}
			
			result = plugin.processURL(mWebView, urlParam, null);
			if (result) {
				break;
			}

		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Every result reaches the uploader before the request-code switch, whatever the code, and
		// the uploader deals with its own codes.
		if(mFileUploader != null) {
			mFileUploader.onResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case ACTIVITY_REQUEST_OPEN_SETTINGS:
			mWebView.reload();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	public final int	ID_OPEN_LINK		= 0;
	public final int	ID_OPEN_NEW_LINK	= 1;
	public final int	ID_SAVE_URL			= 2;
	public final int	ID_SAVE_IMAGE		= 3;


	protected boolean		mIsDirectInput		= false;
	protected int			mTaskId				= -1;
	
	/**
	 * An earlier runnable is only flagged to stop and stays posted, where it does nothing. The new
	 * one runs after 500 ms on the Looper of the calling thread.
	 */
	public void loadPendingPage() {

		if (mPendingURL != null) {

			if (mUrlLoadRunnable != null) {
				mUrlLoadRunnable.stop();
			}
			mUrlLoadRunnable = new UrlLoadingRunnable(mPendingURL);
			new Handler().postDelayed(mUrlLoadRunnable, 500);
		}

	}

	protected class UrlLoadingRunnable implements Runnable {
		boolean mRun = true;
		String	mUrl;

		public UrlLoadingRunnable(String url) {
			mUrl = url;
		}

		public void run() {
			if (mRun) {
				loadURL(mUrl);
			}
		}

		public void stop() {
			mRun = false;
		}
	}

	/**
	 * A null URL is always accepted and clears the pending page. A non-null URL is stored only if
	 * it contains none of the three host substrings. The return value tells whether anything was
	 * stored.
	 */
	public boolean setPendingPage(String url) {
		boolean saved = false;
		if (url == null) {
			mPendingURL = url;
			saved = true;
		} else {
			if (url.indexOf("nid.naver.com") == -1 && url.indexOf("cc.naver.com") == -1 && url.indexOf("cr.naver.com") == -1) {
				mPendingURL = url;
				saved = true;
			}
		}
		return saved;
	}

	public void hideLoginLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	}

	public boolean onShowLoginActivity() {
		return false;
	}


		/**
		 * A value of -1 means no task id has been assigned, so the framework's own task id is
		 * returned instead.
		 */
		public int getTaskId() {
			int taskid = mTaskId;
			if (taskid == -1)
				return super.getTaskId();
			return taskid;
		}
	
	/**
	 * Builds a new Bundle on each call. The local variable shadows the field, so the
	 * saveStateBundle field is not updated.
	 */
	public Bundle getSavedStateBundle() {
		Bundle saveStateBundle = null;
		saveStateBundle = new Bundle();
		mWebView.saveState(saveStateBundle);
		saveStateBundle.putBoolean("IS_FROM_ADDVIEW", mWebView.bIsFromAddView);
		return saveStateBundle;
	}
	
	@Override
	public void onDestroy() {
		// Stops a delayed load that is still pending, so it cannot call loadURL after the WebView
		// is destroyed.
		if (mUrlLoadRunnable != null)
			mUrlLoadRunnable.stop();
		
		mInstanceCount--;

		// The order matters: stop loading, detach the WebView from its parent, force the timers to
		// pause even if a page is loading, and only then destroy it.
		mWebView.stopLoading();
		((ViewGroup) mWebView.getParent()).removeView(mWebView);

		pauseWebViewTimersIfResumed(true);

		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if(mWebView != null) {
			mWebView.freeMemory();
		}
		super.onLowMemory();
	}

	/**
	 * Returning false lets the client report that the URL was not consumed, so the WebView loads
	 * it itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

	}

	@Override
	public void onLoadResource(WebView view, String url) {

	}

	@Override
	public View getOverayHeadView(View parent) {
		return null;
	}

	@Override
	public View getOverayTailView(View parent) {
		return null;
	}

	@TargetApi(8)
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

	}

	/**
	 * Gives plug-ins this activity as their host activity.
	 */
	@Override
	public Activity onGetActivity() {
		return this;
	}

	@Override
	public void startActivityForResultG(Intent intent, int requestCode) {

	}

	@Override
	public View getRightButton(View parent) {
		return null;
	}

	@Override
	public View getLeftButton(View parent) {
		return null;
	}

}
