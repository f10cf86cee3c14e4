/*
 * Hosts a WebView that runs either as a general in-app browser or, when the launching intent asks
 * for it, as a login page. onCreate reads the intent extras and builds the login callback, then
 * sets up the views and the WebView, then starts watching for the soft keyboard.
 * InAppWebViewClient sends each URL down one of two paths. In login mode, final URLs close the
 * activity and auth-final URLs start a login whose result comes back through loginCallback. In
 * browse mode, store and non-web URLs go to SimpleAndroidMarketPlugIn, and login or logout URLs go
 * to the web-view plug-in, which sets the needReload flag that onActivityResult reads. The
 * linkUrl, isForLogin and needReload fields are shared by these callbacks.
 */
package com.nhn.android.login.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.DeferredActions;
import com.nhn.android.login.proguard.IdDeleteHelper;
import com.nhn.android.login.proguard.InAppBrowserDownloadListener;
import com.nhn.android.login.proguard.InAppBrowserLogoutCallback;
import com.nhn.android.login.proguard.LoginCallback;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.SoundCaptchaPlayer;
import com.nhn.android.login.ui.NLoginGlobalDefaultActivity;
import com.nhn.android.login.util.DeviceAppInfo;

public class NLoginInAppBrowserActivity extends NLoginGlobalDefaultActivity implements View.OnClickListener {

	private static final String TAG = "NLoginInAppBrowserActivity";

	/**
	 * Names of the extras that readIntentExtras takes from the launching intent.
	 */
	public class InAppBrowserInIntentData {
		public static final String INAPP_URL = "LINK_URL_STRING";
		public static final String IS_FOR_LOGIN = "IS_FOR_LOGIN";
		public static final String LOGIN_TYPE = "LOGIN_TYPE";
		public static final String LOGIN_ID = "LOGIN_ID";
	}

	/**
	 * Names of the extras put on the result intent when a login fails and its result text is
	 * non-empty.
	 */
	public class InAppBrowserOutIntentData {
		public static final String RESULT_CODE = "RESULT_CODE";
		public static final String RESULT_TITLE = "RESULT_TITLE";
		public static final String RESULT_TEXT = "RESULT_TEXT";
	}

	/**
	 * Starts as the URL from the intent, then is replaced by the URL of each page that begins
	 * loading; the goto key opens whatever it holds at that moment.
	 */
	private String linkUrl;
	private String loginId;
	private LoginType loginType;
	/**
	 * Chosen once in readIntentExtras and never changed, so the mode stays fixed for the life of
	 * the activity.
	 */
	private boolean isForLogin;
	private LoginCallback loginCallback;

	// passed to the plug-in when a logout URL is handled
	private LogoutEventCallBack logoutCallback = new InAppBrowserLogoutCallback(this);

	private WebView webView;
	private ProgressBar progressBar;
	private SoundCaptchaPlayer soundCaptchaPlayer;

	private ImageView backKey;
	private ImageView forwardKey;
	private ImageView gotoKey;
	private ImageView endKey;

	private LinearLayout wholeView;
	private LinearLayout naviBar;

	/**
	 * Set true when browse mode meets a login URL of kind 1 or 2, and false for any other positive
	 * kind; onActivityResult reads it and clears it.
	 */
	private boolean needReload = false;
	final DownloadListener downloadListener = new InAppBrowserDownloadListener(this);

	/**
	 * Needs readIntentExtras to have run first, because it loads linkUrl and reads isForLogin;
	 * requestWindowFeature must come before setContentView, since Android rejects it once content
	 * has been added.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nloginglobal_browser_view);

		backKey = (ImageView) findViewById(R.id.webviewBackKey);
		backKey.setOnClickListener(this);
		forwardKey = (ImageView) findViewById(R.id.webviewForwardKey);
		forwardKey.setOnClickListener(this);
		gotoKey = (ImageView) findViewById(R.id.webviewGotoKey);
		gotoKey.setOnClickListener(this);
		endKey = (ImageView) findViewById(R.id.webviewEndKey);
		endKey.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setDomStorageEnabled(true);
		// Appends the app's own agent string to the WebView default, separated by a space.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + DeviceAppInfo.getUserAgent(mContext));
		if( LoginConfig.verboseLogging ) Logger.debug(TAG, "WEBVIEW UA : " + webView.getSettings().getUserAgentString() + " " + DeviceAppInfo.getUserAgent(mContext));

		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setWebViewClient(new InAppWebViewClient());
		webView.setWebChromeClient(new InAppWebChromeClient());

		webView.setDownloadListener(downloadListener);
		// Page script can call AndroidLoginWebView.closeWebView() to finish this activity.
		webView.addJavascriptInterface(new InAppBrowserJavascriptInterface(this), "AndroidLoginWebView");
		// The progress callbacks from this load check progressBar for null, because the bar is
		// looked up only after this call.
		webView.loadUrl(linkUrl);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		// Login mode greys out back, forward and goto; updateNavButtons skips login mode, so these
		// icons stay off.
		if (isForLogin) {
			backKey.setEnabled(false);
			forwardKey.setEnabled(false);
			gotoKey.setEnabled(false);

			backKey.setImageResource(R.drawable.nloginglobal_ico_off_1);
			forwardKey.setImageResource(R.drawable.nloginglobal_ico_off_2);
		} else {
			backKey.setEnabled(true);
			forwardKey.setEnabled(true);
			gotoKey.setEnabled(true);
		}

		naviBar = (LinearLayout) findViewById(R.id.webviewNaviBar);
		wholeView = (LinearLayout) findViewById(R.id.wholeView);
	}

	/**
	 * Hides the navigation bar while the soft keyboard takes up the screen.
	 */
	private void observeKeyboardVisibility() {

		// Relies on wholeView and naviBar being set, so this runs after initViews.
		final View root = wholeView;
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();

				root.getWindowVisibleDisplayFrame(r);
				// Height hidden from the window, e.g. a 1920 px root with a 1100 px visible frame
				// gives 820, above 100, so the bar is hidden; a 1920 px root with a 1850 px
				// visible frame gives 70, so the bar is shown.
				int heightDiff = root.getRootView().getHeight() - (r.bottom - r.top);
				if (heightDiff > 100) {
					naviBar.setVisibility(View.GONE);
				} else {
					naviBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Reads the intent extras and builds loginCallback; in browse mode loginType and loginId stay
	 * null.
	 */
	private void readIntentExtras() {
		linkUrl = getIntent().getStringExtra(InAppBrowserInIntentData.INAPP_URL);

		// FOR LOGIN
		isForLogin = getIntent().getBooleanExtra(InAppBrowserInIntentData.IS_FOR_LOGIN, false);
		if( LoginConfig.verboseLogging ) Logger.debug(TAG, "login webview ? " + isForLogin);

		if (isForLogin) {
			String loginTypeString = getIntent().getStringExtra(InAppBrowserInIntentData.LOGIN_TYPE);

			// A type string that fromString rejects, or a missing one that makes it throw, falls
			// back to LoginType.NONE.
			try {
				loginType = LoginType.fromString(loginTypeString);
			} catch (Exception e) {
				loginType = LoginType.NONE;
			}

			loginId = getIntent().getStringExtra(InAppBrowserInIntentData.LOGIN_ID);

			if( LoginConfig.verboseLogging ) {
				Logger.debug(TAG, "id        = " + loginId);
				Logger.debug(TAG, "loginType = " + loginType);
			}
		}

		// Used only by the login-mode branch of shouldOverrideUrlLoading; it shows a progress
		// dialog when the request starts and hides it when the result arrives.
		loginCallback = new LoginCallback(mContext) {
			@Override
			public void onRequestStart(LoginType loginType, String returnMsg) {
				super.onRequestStart(loginType, returnMsg);
				NLoginInAppBrowserActivity.this.showProgressDlg(NLoginInAppBrowserActivity.this.mContext,
						R.string.nloginglobal_signin_signing_in, null);
			}

			@Override
			public void onResult(LoginType loginType, String returnMsg, LoginResult result) {
				super.onResult(loginType, returnMsg, result);
				NLoginInAppBrowserActivity.this.hideProgressDlg();

				String inAppViewUrl = result.mLoginResultInfo.mInAppViewUrl;

				// getCallingActivity is null when the activity was not started for a result, so
				// getClassName throws, and the catch still sets a plain RESULT_OK.
				if (result.isLoginSuccess()) {
					try {
						ComponentName sourceActivity = ((Activity) NLoginInAppBrowserActivity.this.mContext)
								.getCallingActivity();
						String sourceActivityName = sourceActivity.getClassName();

						if (sourceActivityName.endsWith(".OAuthLoginAddSimpleIdActivity") || sourceActivityName.endsWith
								(".OAuthLoginSelectSimpleIdActivity")) {
							setResult(RESULT_OK, new Intent().putExtra("selected_id", result.mAccountInfo.mEffectiveId));
						} else {
							setResult(RESULT_OK);
						}
					} catch (Exception e) {
						setResult(RESULT_OK);
					}

					// After a success it loads the in-app URL if one was given; otherwise it runs
					// a ready pending action, or finishes the activity.
					if (inAppViewUrl != null && inAppViewUrl.length() > 0) {
						webView.loadUrl(inAppViewUrl);
					} else {
						if ( DeferredActions.pendingAction != null && DeferredActions.pendingAction.getReadyStatus() == true )  {
							DeferredActions.pendingAction.run(NLoginInAppBrowserActivity.this.mContext);
						} else {
							// DeferredAction 을 실행할 수 없는 상태이면 NLoginInAppBrowserActivity 을 종료 시킨다.
							NLoginInAppBrowserActivity.this.finish();
						}
					}
				} else {
					// If parsing failed and the raw content looks like HTML, the content is shown
					// with the current page as its base URL, and the method returns without
					// setting a result; null content throws, is logged, and falls through.
					try {
						if (result.mLoginResultInfo.mResultCode == LoginResult.LoginResultType.XML_PARSING_FAIL) {
							String content = result.mContent;

							if (content.contains("html")) {
								webView.loadDataWithBaseURL(webView.getUrl(), content, "text/html", null, null);
								return;
							}
						}
					} catch (Exception e1) {
						Logger.error(TAG, "xml parsing fail! , " + e1.getMessage());
					}

					String resultMsg = result.mLoginResultInfo.mResultText;

					// Without an in-app URL and with an empty result text, nothing more happens
					// and the user stays on the current page.
					if (inAppViewUrl != null && inAppViewUrl.length() > 0) {
						webView.loadUrl(inAppViewUrl);
					} else if (resultMsg != null && resultMsg.length() > 0) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra(InAppBrowserOutIntentData.RESULT_CODE, result.mLoginResultInfo.mResultCode);
						resultIntent.putExtra(InAppBrowserOutIntentData.RESULT_TITLE, result.mLoginResultInfo.mResultTitle);
						resultIntent.putExtra(InAppBrowserOutIntentData.RESULT_TEXT, result.mLoginResultInfo.mResultText);

						setResult(NLoginGlobalUIManager.LoginResponseCodeType.WEBAUTH_RESULT_FAIL, resultIntent);
						NLoginInAppBrowserActivity.this.finish();
					}
				}
			}
		};
	}

	/**
	 * Bridge object exposed to page JavaScript under the name given in initViews.
	 */
	public class InAppBrowserJavascriptInterface {
		Context hostContext;

		InAppBrowserJavascriptInterface(Context c) {
			hostContext = c;
		}

		@SuppressWarnings("unused")
		public void closeWebView() {
			((Activity) hostContext).finish();
		}
	}

	public class InAppWebChromeClient extends WebChromeClient {

		@Override
		public View getVideoLoadingProgressView() {
			return super.getVideoLoadingProgressView();
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
		}

		/**
		 * Passes WebView load progress (0 to 100) to the bar; the bar's visibility is set in the
		 * page start, finish and error callbacks.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (progressBar != null) {
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	}

	/**
	 * Built in initViews, after onCreate has set mContext, which both plug-in constructors
	 * receive.
	 */
	public class InAppWebViewClient extends WebViewClient {

		private static final String TAG = "InAppWebViewClient";

		private SimpleAndroidMarketPlugIn marketPlugIn = null;
		private NLoginGlobalWebViewPlugIn webViewPlugIn = null;

		public InAppWebViewClient() {
			marketPlugIn = new SimpleAndroidMarketPlugIn(NLoginInAppBrowserActivity.this.mContext);
			webViewPlugIn = new NLoginGlobalWebViewPlugIn(NLoginInAppBrowserActivity.this.mContext);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if( LoginConfig.verboseLogging ) Logger.debug(TAG, "onPageFinished() url:" + url);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			updateNavButtons();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if( LoginConfig.verboseLogging ) Logger.debug(TAG, "onPageStart() url:" + url);

			// Runs on every navigation; soundCaptchaPlayer is created in onCreate before
			// initViews, so it is set by the time pages load.
			soundCaptchaPlayer.cancelLoading(false);

			// A final URL closes the activity in either mode. Otherwise browse mode checks for
			// login or logout URLs, and a plug-in that handles one stops the load; every other
			// case takes the normal start path: show progress, record linkUrl, resume timers.
			if (webViewPlugIn != null && webViewPlugIn.isFinalUrl(url)) {
				Logger.debug(TAG, "onPageStart() FINISH url:" + url);
				webView.stopLoading();
				NLoginInAppBrowserActivity.this.finish();
			} else if (isForLogin == false && webViewPlugIn != null) {
				// login / logout URLs
				int ret = webViewPlugIn.isLoginURL(url);

				if (ret > 0) {
					if (ret == 1 || ret == 2) {
						needReload = true;
					} else {
						needReload = false;
					}

					// Only kind 3 gets logoutCallback, so the plug-in can report a logout back to
					// this activity; kinds 1 and 2 get null.
					if (webViewPlugIn.processURL(isForLogin, view, url, (ret == 3 ?
							logoutCallback : null))) {
						webView.stopLoading();
					} else {
						super.onPageStarted(view, url, favicon);

						if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
						}

						linkUrl = url;
						webView.resumeTimers();
					}

				} else {
					super.onPageStarted(view, url, favicon);

					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}

					linkUrl = url;
					webView.resumeTimers();
				}
			} else {
				super.onPageStarted(view, url, favicon);

				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}

				linkUrl = url;
				webView.resumeTimers();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if( LoginConfig.verboseLogging ) Logger.debug(TAG, "onReceivedError() errorCode:" + errorCode + " , desc:" + description + ", url:" + failingUrl);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Always returns true except for a false from marketPlugIn, so the WebView never follows
		 * other links by itself. Any URL not taken here goes to processExtensionUrl, and if that
		 * declines, it is loaded in this view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if( LoginConfig.verboseLogging ) Logger.debug(TAG, "shouldOverrideUrlLoading() url:" + url);

			// In login mode the checks run in this order: a final URL closes the activity, kind 2
			// shows a toast and blocks the load, and an auth-final URL starts the login request;
			// anything else falls through to the end.
			if (isForLogin == true) {
				if (webViewPlugIn != null && webViewPlugIn.isFinalUrl(url)) {
					Logger.debug(TAG, "shouldOverrideUrlLoading() FINISH url:" + url);
					webView.stopLoading();
					NLoginInAppBrowserActivity.this.finish();

					return true;
				} else if (webViewPlugIn != null && webViewPlugIn.isLoginURL(url) == 2) {
					Toast.makeText(NLoginInAppBrowserActivity.this, R.string.nloginglobal_signin_not_support_otn, Toast.LENGTH_LONG).show();
					return true;
				} else if (webViewPlugIn != null && webViewPlugIn.isAuthFinalForXML(url)) {
					if( LoginConfig.verboseLogging ) {
						Logger.debug(TAG, "login webview ? " + isForLogin);
						Logger.debug(TAG, "id        = " + loginId);
						Logger.debug(TAG, "loginType = " + loginType);
					}

					IdDeleteHelper.requestLogin(NLoginInAppBrowserActivity.this, url, loginId, loginType, false, loginCallback);
					return true;
				}
			} else {
				// Non-web and store URLs return the market plug-in's answer directly, so a false
				// from it lets the WebView load the URL itself.
				if (marketPlugIn != null && marketPlugIn.isMatchedURL(url)) {
					return marketPlugIn.processURL(view, url, null);
				}

				// A positive kind that the plug-in does not consume falls through to the generic
				// handling at the end.
				if (webViewPlugIn != null) {
					int ret = webViewPlugIn.isLoginURL(url);

					if (ret > 0) {
						if (ret == 1 || ret == 2) {
							needReload = true;
						} else {
							needReload = false;
						}

						if (webViewPlugIn.processURL(isForLogin, view, url, (ret == 3 ?
								logoutCallback : null))) {
							return true;
						}
					}
				}
			}

			// let the plug-in handle other schemes, else load the URL in this view
			if (webViewPlugIn != null && webViewPlugIn.processExtensionUrl(NLoginInAppBrowserActivity.this, url)) { }
			else { view.loadUrl(url); }

			return true;
		}
	}

	/**
	 * Reloads unless needReload was set and the user is still logged out; e.g. needReload true and
	 * not logged in skips the reload. The flag is cleared in both cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if( LoginConfig.verboseLogging ) Logger.debug(TAG, "no reload?" + needReload + ", isLoggedIn?" + NLoginManager.isLoggedIn());

		if( needReload == true ) {
			if ( NLoginManager.isLoggedIn() == false ){
				needReload = false;
				return;
			} else {

				needReload = false;
			}
		}
		webView.reload();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * In login mode back, forward and goto are disabled, so only the end key does anything.
	 */
	@Override
	public void onClick(View v) {
		if (v == backKey) {
			if (webView.canGoBack()) {
				webView.goBack();
			}
		} else if (v == forwardKey) {
			if (webView.canGoForward()) {
				webView.goForward();
			}
		} else if (v == gotoKey) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(linkUrl));
			startActivity(intent);
		} else if (v == endKey) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The order matters: mContext is set before anything that captures it, soundCaptchaPlayer
	 * exists before pages start, and extras are read before initViews uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;

		mPassActivityResultCode = false;

		soundCaptchaPlayer = new SoundCaptchaPlayer(this.mContext);

		readIntentExtras();
		initViews();
		observeKeyboardVisibility();
	}

	/**
	 * Stops loading and takes the WebView out of wholeView before destroying it.
	 */
	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.stopLoading();

			if (wholeView != null) { wholeView.removeView(webView); }
			webView.removeAllViews();
			webView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Also frees the WebView when the window detaches.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	/**
	 * Cancels any sound captcha loading before the activity leaves the foreground.
	 */
	@Override
	public void onPause() {
		soundCaptchaPlayer.cancelLoading(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts WebView timers, then refreshes the icons in case history changed while paused.
		if (webView != null) { webView.resumeTimers(); }

		super.onResume();
		updateNavButtons();
	}

	// Static accessors for the download listener and logout callback built with this activity.
	public static boolean isForLogin(NLoginInAppBrowserActivity activity) { return activity.isForLogin; }

	public static SoundCaptchaPlayer getSoundCaptchaPlayer(NLoginInAppBrowserActivity activity) { return activity.soundCaptchaPlayer; }

	public static Context contextOf(NLoginInAppBrowserActivity activity) { return activity.mContext; }

	public static void showProgress(NLoginInAppBrowserActivity activity, Context context, int msgResId, android.content.DialogInterface.OnCancelListener listener) { activity.showProgressDlg(context, msgResId, listener); }

	public static void hideProgress(NLoginInAppBrowserActivity activity) { activity.hideProgressDlg(); }

	public static WebView getWebView(NLoginInAppBrowserActivity activity) { return activity.webView; }

	/**
	 * Browse mode only; each icon shows whether history allows that step, refreshed after every
	 * page finish and on resume.
	 */
	private void updateNavButtons() {
		if (webView != null && isForLogin == false) {
			if (webView.canGoBack()) {
				backKey.setImageResource(R.drawable.nloginglobal_ico_on_1);
			} else {
				backKey.setImageResource(R.drawable.nloginglobal_ico_off_1);
			}

			if (webView.canGoForward()) {
				forwardKey.setImageResource(R.drawable.nloginglobal_ico_on_2);
			} else {
				forwardKey.setImageResource(R.drawable.nloginglobal_ico_off_2);
			}
		}
	}
}
