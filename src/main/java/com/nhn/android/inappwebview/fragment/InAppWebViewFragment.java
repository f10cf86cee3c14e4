/*
 * Fragment that hosts an InAppBaseWebView inside a layout from DefaultLayoutCreater, and passes
 * every URL load through a plugin list before the WebView gets it. onCreateView destroys any
 * earlier WebView, builds a new one and wires its WebViewClient, chrome client and page-loading
 * listener. The chrome client's file chooser is backed by an InAppFileUploader created on demand.
 * WebView timers are paused and resumed through a flag, so each pauseTimers call stays paired with
 * a resumeTimers call across lifecycle and page-loading state. A pending URL can be stored and
 * later loaded after a delay through a runnable that can be stopped.
 */
package com.nhn.android.inappwebview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.inappwebview.InAppBaseWebViewClient;
import com.nhn.android.inappwebview.InAppWebChromeClient;
import com.nhn.android.inappwebview.WebServicePlugin;
import com.nhn.android.inappwebview.listeners.OnPageLoadingListener;
import com.nhn.android.inappwebview.plugins.InAppFileUploader;
import com.nhn.android.inappwebview.ui.DefaultLayoutCreater;
import com.nhn.android.inappwebview.ui.InAppWebViewProgressTitleBar;

import java.util.Iterator;
import java.util.Vector;

/**
 * Fragment helper class for web view.
 */
@SuppressLint("NewApi")
public class InAppWebViewFragment extends Fragment implements OnPageLoadingListener, DefaultLayoutCreater.ViewAdapter, WebServicePlugin.IWebServicePlugin
{
	public static final int ACTIVITY_REQUEST_CODE_LOGIN = 10; // 로그인 페이지 ActivityForResut
																// 아이디
	static final int ACTIVITY_REQUEST_CODE_LOCATION_AGREE = 11; // 위치정보 서비스 동의를
																// 물어보고 다시 할당되는 requestCode
	public static final int ACTIVITY_REQUEST_CODE_URL_INPUT = 12; // URL 입력,
																	// Start
																	// Activity
																	// For
																	// Result
	public static final int ACTIVITY_REQUEST_OPEN_SETTINGS = 13; // 설정 화면

	/**
	 * Regex for a query parameter up to the next '&': in "a?query=abc&x=1" it matches "query=abc".
	 */
	public static final String PATTERN_SEARCH_KEYWORD_PREFIX = "query=[^&]*";
	public static final String SEARCH_KEYWORD_PARAMETER_PREFIX = "query=";
	public static final String PATTERN_SEARCH_URL_PREFIX = "(http://)?(m\\.)?search.naver.com/";

	/** 메뉴 구분, 메뉴가 표시되지 않음 */
	public static final int MENU_TYPE_NONE = 0;
	/** 메뉴 구분, 일반 메뉴 */
	public static final int MENU_TYPE_NORMAL = 1;

	/** 메뉴 ID : 현재 페이지를 다른 Activity에서 보기 */
	static final int MENU_ID_OPEN_BROWSER = 4;
	static final int MENU_ID_GO_TOP = 5;
	static final int MENU_ID_OPEN_BAR = 6;
	static final int MENU_ID_HIDE_BAR = 7;
	static final int MENU_ID_LOCATION_SEARCH_ON = 8;
	static final int MENU_ID_LOCATION_SEARCH_OFF = 9;
	static final int MENU_ID_SETTINGS = 10;
	static final int MENU_ID_OPEN_SETUP = 12;
	
	public static final String EXTRA_RETRY_DISPLAY = "retry_display";

	final static String TAG = "appstore/InAppWebViewFragment";
	
	/**
	 * Most recently posted delayed load, kept so that a newer load or onDestroy can stop it.
	 */
	UrlLoadingRunnable mUrlLoadRunnable;

	Bundle saveStateBundle = null;
    
	String mFailingUrl;
	
	/**
	 * Checked in insertion order by processUrl; the first plugin that handles a URL ends the walk.
	 */
	Vector<WebServicePlugin> mPlugInList = new Vector<WebServicePlugin>();
	protected View mRootView = null;
	protected InAppBaseWebView mWebView = null;
	protected InAppBaseWebViewClient mWebViewClient = null;
	protected InAppWebChromeClient mWebChromeClient = null;

	/** 메뉴 표시 여부. 기본값 (true) */
	boolean mUseMenu = true; 
	String mRetryDisplay = null;
	/**
	 * Mirrors whether resumeTimers is currently in effect. mActivityInPause starts true until the
	 * first onResume.
	 */
	boolean mWebViewTimerResumed = false;
	boolean mActivityInPause = true;
	String mPendingURL;
	boolean mPageLoading = false;

	private Dialog mLoadingDialog = null;
	
	protected boolean mShowLoginActivity = false;
	protected int redirectDuringLogin = 0;

	protected int indexBeforeLogin = 0;

	InAppFileUploader mFileUploader = null;
	
	protected boolean mShowDrawerSearchWindow = true;
	protected boolean mIsDirectInput = false;

	private InAppWebViewProgressTitleBar mProgressTitleBar = null;
	private String mUrl = null;

	/**
	 * Ignores both parameters and hands this fragment to mWebViewClient, so it must run after that
	 * client is assigned.
	 */
	protected void onInitPlugIns(InAppBaseWebViewClient client,
			WebServicePlugin.IWebServicePlugin parent) {
		mWebViewClient.init(this);
	}

	@Override
	public Activity onGetActivity() {
		return getActivity();
	}

	protected void initWebViewClient()
	{	
		// The client is assigned before onInitPlugIns because that method reads mWebViewClient.
		// mWebView must already exist, which onCreateView ensures.
		mWebViewClient = new InAppBaseWebViewClient(getActivity());
		onInitPlugIns(mWebViewClient, this);
		mWebView.setWebViewClient(mWebViewClient);
		
		mWebChromeClient = InAppWebChromeClient.newInstance(getActivity() );
		mWebChromeClient.setFileChooseListener(new InAppFileUploader.FileChooserListener()
		{
			@Override
			public void uploadFile (ValueCallback<Uri> uploadMsg)
			{
				// Created on the first file choice and kept, so onActivityResult can forward the
				// picker result to the same uploader.
				if (mFileUploader == null)
				{
					mFileUploader = new InAppFileUploader(InAppWebViewFragment.this);
				}
				mFileUploader.uploadFile(uploadMsg);
			}
		}
		);
		mWebView.setWebChromeClient( mWebChromeClient);
		
		mWebView.setOnPageLoadingListener(this);
	}
	
	/**
	 * stop only sets a flag: the runnable stays in the handler queue, but run then does nothing.
	 */
	public class UrlLoadingRunnable implements Runnable
	{
		String mUrl;
		boolean mRun = true;
		
		public UrlLoadingRunnable(String url)
		{
			mUrl = url;
		}

		public void run()
		{
			if (mRun == true)
			{
				loadURL(mUrl);
			}
		}
		
		public void stop()
		{
			mRun = false;
		}
	}
	
	@Override
	public View getHeadView(View rootView)
	{
		return null;
	}

	@Override
	public View getTailView(View rootView)
	{
		return rootView;
	}
	
	@Override
	public View getOverayHeadView(View rootView)
	{
		return rootView;
	}

	@Override
	public View getOverayTailView(View rootView)
	{
		return rootView;
	}

	public View getRootView()
	{
		return mRootView;	
	}
	
	protected DefaultLayoutCreater mLayoutCreater = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// container must be non-null, because its context is used for the new WebView.
		Context context = container.getContext();
		// When the view is recreated, the old WebView is stopped, detached from its parent and
		// destroyed before it is replaced.
		if (mWebView != null)
		{
			mWebView.stopLoading();
			if (mWebView.getParent() != null)
			{
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.destroy();
		}
		mWebView = new InAppBaseWebView(context);
		initWebViewClient();
		
		mLayoutCreater = new DefaultLayoutCreater();
		mRootView = mLayoutCreater.createView(context, mWebView, this);
				
		onCreatedWebViewLayout( (ViewGroup) mRootView, mWebView );
        return mRootView;		
    }  
 
	
	public void onCreatedWebViewLayout(ViewGroup rootView, InAppBaseWebView webView){}; 
	
	
	public void loadURL(String url)
	{
		mWebView.stopLoading();
		// Plugins get a mutable copy first; the WebView loads the URL only when processUrl returns
		// false.
		StringBuffer buf = new StringBuffer(url);
		if (processUrl(buf) == false)
			mWebView.loadUrl(buf.toString());
	}
	
	public void resumeWebViewTimersIfPaused() {
		if (mWebViewTimerResumed == false) {
			mWebViewTimerResumed = true;
			mWebView.resumeTimers();
		}
	}

	public void pauseWebViewTimersIfResumed(boolean forced) {
		if (mWebViewTimerResumed) {
			// Unless forced, timers keep running while a page is loading or the fragment is not
			// paused: onPause during a load leaves them running.
			if (forced || (mPageLoading == false && mActivityInPause)) {
				mWebViewTimerResumed = false;
				mWebView.pauseTimers();
			}
		}
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		mActivityInPause = false;
		resumeWebViewTimersIfPaused();
		// A plugin that matched a URL sets this flag, so the page reloads once after returning.
		if (mNeededToReloadOnResume) {
			mWebView.reload();
			mNeededToReloadOnResume = false;
		}
	}

	@Override
	public void onPause() {
		mActivityInPause = true;
		pauseWebViewTimersIfResumed(false);
		super.onPause();
	}

	public boolean onBackKeyPressed() {
		boolean res = false;
		// Goes back when history allows, but the result is false in every case.
		if (mWebView.canGoBack() == true) {
			mWebView.goBack();
		}
		return res;
	}

	boolean processUrl(StringBuffer url) {
		String urlString = url.toString();
		boolean res = false;
		Iterator<WebServicePlugin> i = mPlugInList.iterator();
		while (i.hasNext()) {
			WebServicePlugin plugin = i.next();
			// A match sets the reload flag even if the plugin doesn't handle the URL. The
			// app-downloader plugin ends the walk with false, so the WebView loads the URL itself.
			// Otherwise the first plugin whose processURL returns true makes the result true.
			if (plugin.isMatchedURL(urlString)) {
				mNeededToReloadOnResume = true;
				if (plugin.getPlugInCode() == WebServicePlugin.PLUGIN_APP_DOWNLOADER)
					break;
				res = plugin.processURL(mWebView, urlString, null);
				if (res)
					break;
			}
		}
		return res;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		
		// Only file-upload results are forwarded; before any file choice the uploader is null and
		// results are dropped.
		if (mFileUploader != null)
			mFileUploader.onResult(requestCode, resultCode, data);
	}
	
	/**
	 * Each call stops the previous runnable first, so two calls within 500 ms load only the second
	 * URL.
	 */
	public void loadPendingPage() {
		if (mPendingURL != null) {
			if(mUrlLoadRunnable != null)
			{
				mUrlLoadRunnable.stop();
			}
			mUrlLoadRunnable = new UrlLoadingRunnable(mPendingURL);
			new Handler().postDelayed(mUrlLoadRunnable, 500);
		}
	}
	
	public boolean setPendingPage(String url){
		boolean isAdded = false;
       	// pending url 결정
        // null이거나 nid.naver.com, cc.naver.com, cr.naver.com을 포함하지 않는 페이지만 pending Page로 등록한다.         	
		if( null == url )
		{
			mPendingURL = url;
			isAdded = true;
	   	}
		else if( -1 == url.indexOf("nid.naver.com") && -1 == url.indexOf("cc.naver.com") && -1 == url.indexOf("cr.naver.com"))
		{
			mPendingURL = url;
			isAdded = true;
	   	}

		return isAdded;
	}
	
    public void onUpdateHistory(){}
    public boolean onShowLoginActivity(){ return false;}
   
	public Bundle getSavedStateBundle(){
		Bundle bundel = new Bundle();
		mWebView.saveState(bundel);
		// Besides the WebView state, the bundle carries two flags under fixed keys for whoever
		// restores it.
		bundel.putBoolean("IS_FROM_ADDVIEW", mWebView.bIsFromAddView); 
		bundel.putBoolean("IS_SHOW_DRAWER_SEARCH_WINDOW", mShowDrawerSearchWindow);
		return bundel;
	}
	
	protected int mTaskId = -1;
    boolean mNeededToReloadOnResume = false;
    
    protected Activity mActivity = null;
    
  
	@Override
	public void onDestroy() {        
		// The queued load is stopped first so it cannot run against the destroyed WebView. The
		// timers are then force-paused before destroy, whatever the loading state.
		if(mUrlLoadRunnable != null)
		{
			mUrlLoadRunnable.stop();
		}
		
		mWebView.stopLoading();
		((ViewGroup) mWebView.getParent()).removeView(mWebView);
		pauseWebViewTimersIfResumed(true);
		mWebView.destroy();		
		super.onDestroy();		
	}    
  
	@Override
	public void onLowMemory() {
		// Guarded because this can run before onCreateView has created the WebView.
		if (mWebView != null)
			mWebView.freeMemory();
		super.onLowMemory();
	}

	
	/****************************
	 * 	OnPageLoadingListener
	 ****************************/
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false leaves every URL for the WebView to load itself.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		
	}
	
	
	@Override
	public void startActivityForResultG(Intent intent, int requestCode) {
		// Routed through the Fragment so the result comes back to this fragment's
		// onActivityResult.
		startActivityForResult(intent, requestCode);
	}


	@Override
	public View getRightButton(View view) {
		return null;
	}

	@Override
	public View getLeftButton(View view) {
		return null;
	}


}
