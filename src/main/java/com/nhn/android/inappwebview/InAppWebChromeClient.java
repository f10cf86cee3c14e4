/*
 * Routes WebView chrome callbacks to optional listener fields and falls back to the
 * WebChromeClient defaults whenever the matching listener is null. Progress, icon and title events
 * go to their listener first and then still reach the superclass. Script dialogs, window creation
 * and timeouts are answered entirely by the script-window listener when one is set. Geolocation
 * prompts are stored so a later invokeGeoCallBack call can answer them, and fullscreen video goes
 * to a custom listener or to a DefaultWebVideoView built on the spot.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnScriptWindowListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.ui.DefaultWebVideoView;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.NLogger;
import com.nhn.android.system.SystemInfo;

public class InAppWebChromeClient extends	WebChromeClient {
	/**
	 * Receives every openFileChooser request; while it is null, all three openFileChooser
	 * overloads do nothing.
	 */
	com.nhn.android.inappwebview.plugins.InAppFileUploader.FileChooserListener mFileChooseListener;
	/**
	 * Consulted first by getVideoLoadingProgressView, ahead of mVideoCustomViewListener.
	 */
	InAppBaseWebViewActivity.CustomViewListener mCustomViewListener;
	
	private static final String TAG = "appstore/InAppWebChromeClient";
	
	/**
	 * Assigned by onShowCustomView only when no mVideoCustomViewListener is set and the view is a
	 * ViewGroup; onHideCustomView then hides through it.
	 */
	public OnVideoCustomViewListener mDefaultVideoViewListener = null;
	public OnProgessChangedListener mProgessChangedListener = null;
	public OnGeoLocationAgreementListener mGeoLocationAgreementListener = null;
	public OnReceivedPageInfoListener mReceivedPageInfoListener = null;
	public OnVideoCustomViewListener mVideoCustomViewListener = null;
	/**
	 * When set, this listener fully answers onCreateWindow, the JS alert, confirm, prompt and
	 * beforeunload dialogs and onJsTimeout, and its return value goes straight back to WebView.
	 */
	public OnScriptWindowListener mScriptWindowListener = null;

	WebChromeClient.CustomViewCallback mCustomVallCallback;
	public Context mContext = null;
	/**
	 * Origin and callback of the latest geolocation prompt, kept so invokeGeoCallBack can answer
	 * after the listener asks the user.
	 */
	public GeolocationPermissions.Callback mCallback;
	public String mOrigin;
	public DialogManager mDialogManager = null;

	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The listener sees each progress value before the superclass does.
		if (mProgessChangedListener != null)
			mProgessChangedListener.onProgressChanged(view, newProgress);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		if (mReceivedPageInfoListener != null)
			mReceivedPageInfoListener.onReceivedIcon(view, icon);
		super.onReceivedIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (mReceivedPageInfoListener != null)
			mReceivedPageInfoListener.onReceivedTitle(view, title);
		super.onReceivedTitle(view, title);
	}

	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		
		// Grants twice the estimated size, ignoring currentQuota and totalUsedQuota; an estimate
		// of 1,000,000 bytes yields a quota of 2,000,000.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {

		// Stored before the listener is asked, so a listener that returns true can answer later
		// through invokeGeoCallBack.
		mOrigin = origin;
		mCallback = callback;

		if (mGeoLocationAgreementListener != null) {
			boolean agreement = mGeoLocationAgreementListener.onRequestLocationAgreement(origin);
			
			// A refusal is answered at once with deny and no retention; an agreement leaves the
			// callback pending until invokeGeoCallBack is called.
			if (!agreement) {
				NLogger.e(TAG, "Location Agreement not setting.. 1");
				callback.invoke(origin, false, false);
			}
			
		} else {
			NLogger.e(TAG, "Location Agreement not setting.. 2");
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	/**
	 * Answers the most recently stored prompt without retaining the decision; does nothing if no
	 * prompt has arrived yet.
	 */
	public void invokeGeoCallBack(boolean isAllow) {
		if (mCallback != null) {
			mCallback.invoke(mOrigin, isAllow, false);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		
		// Disable auto off screen
		if (!SystemInfo.isScreenOnWhilePlaying()) {
			// The view itself asks to keep the screen on only when
			// SystemInfo.isScreenOnWhilePlaying() is false.
			view.setKeepScreenOn(true);
		}
		
		if (mVideoCustomViewListener != null) {
			// The platform callback is wrapped in CustomViewCallbackEx before it is handed on.
			boolean isfirst = mVideoCustomViewListener.onShowCustomView(view, new CustomViewCallbackEx(callback));
			if (isfirst) {
			}
		} else if (view instanceof ViewGroup) {
			// A new DefaultWebVideoView is built on each show and replaces any earlier one, so
			// onHideCustomView reaches only the latest; a view that is not a ViewGroup is not
			// handled here.
			mDefaultVideoViewListener = new DefaultWebVideoView((ViewGroup) view);
			mDefaultVideoViewListener.onShowCustomView(view, new CustomViewCallbackEx(callback));
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		
		// Disable auto off screen
		if (!SystemInfo.isScreenOnWhilePlaying()) {
			view.setKeepScreenOn(true);
		}
		
		if (mVideoCustomViewListener != null) {
			boolean isFirst = mVideoCustomViewListener.onShowCustomView(view, new CustomViewCallbackEx(callback), requestedOrientation);
			if (isFirst) {
			}
		} else if (view instanceof ViewGroup) {
			// This fallback ignores requestedOrientation and takes the same two-argument path as
			// the other overload.
			mDefaultVideoViewListener = new DefaultWebVideoView((ViewGroup) view); 
			mDefaultVideoViewListener.onShowCustomView(view, new CustomViewCallbackEx(callback));
		}
		
	}

	@Override
	public void onHideCustomView() {
		// Hide follows the routing that show used: the custom listener first, else the default
		// view if one was created.
		if(mVideoCustomViewListener != null) {
			if (mVideoCustomViewListener.onHideCustomView()) {
			}
		} else if(mDefaultVideoViewListener != null) {
			mDefaultVideoViewListener.onHideCustomView();
		}
	}
	
	@Override
	public View getVideoLoadingProgressView() {
		// mCustomViewListener wins here, whereas getDefaultVideoPoster checks only
		// mVideoCustomViewListener.
		if (mCustomViewListener != null) {
			return mCustomViewListener.getVideoLoadingProgressView();
		} else if (mVideoCustomViewListener != null) {
			return mVideoCustomViewListener.getVideoLoadingProgressView();
		} else {
			return super.getVideoLoadingProgressView();
		}
	}
	
	@Override
	public Bitmap getDefaultVideoPoster() {
		if (mVideoCustomViewListener != null) {
			return mVideoCustomViewListener.getDefaultVideoPoster();
		} else {
			return super.getDefaultVideoPoster();
		}
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog,	boolean userGesture, Message resultMsg) {
		
		// A listener that returns true is expected to deliver resultMsg itself.
		if (mScriptWindowListener != null)
			return mScriptWindowListener.onCreateWindow(view, dialog, userGesture, resultMsg);
		else
			return super.onCreateWindow(view, dialog, userGesture, resultMsg);
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		
		if (mScriptWindowListener != null)
			return mScriptWindowListener.onJsAlert(view, url, message, result);
		else
			return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		if (mScriptWindowListener != null)
			return mScriptWindowListener.onJsConfirm(view, url, message, result);
		else
			return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (mScriptWindowListener != null)
			return mScriptWindowListener.onJsPrompt(view, url, message, defaultValue, result);
		else
			return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		if (mScriptWindowListener != null)
			return mScriptWindowListener.onJsBeforeUnload(view, url, message, result);
		else
			return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsTimeout() {
		
		if (mScriptWindowListener != null)
			return mScriptWindowListener.onJsTimeout();
		else
			return super.onJsTimeout();
	}

	//////////////////////////////////////////////////////////// FILE ATTACH
	
	public void setCustomViewListener(InAppBaseWebViewActivity.CustomViewListener listener) {
		mCustomViewListener = listener;
	}
	
	public void setFileChooseListener(com.nhn.android.inappwebview.plugins.InAppFileUploader.FileChooserListener listener) {
		mFileChooseListener = listener;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String mimetoPe) {
		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg);
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String mimetoPe,
			String capType) {
		if (mFileChooseListener != null) {
			mFileChooseListener.uploadFile(uploadMsg);
		}
	}

	/**
	 * Returns null when the platform is below ECLAIR (API 5); otherwise the client comes back with
	 * its context already set.
	 */
	public static InAppWebChromeClient newInstance(Context context) {
		InAppWebChromeClient listener = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			listener = new InAppWebChromeClient();
			listener.mContext = context;
		}
		
		return listener;
	}
	
	/**
	 * Delegates onCustomViewHidden to the wrapped platform callback, which must be non-null or the
	 * call throws.
	 */
	@SuppressLint("NewApi")
	public static class CustomViewCallbackEx implements WebChromeClient.CustomViewCallback {
		WebChromeClient.CustomViewCallback callback = null; 
		public CustomViewCallbackEx(WebChromeClient.CustomViewCallback c) {
			callback = c;
		}
		@Override
		public void onCustomViewHidden() {
			callback.onCustomViewHidden();
		}
	}
	
	/**
	 * Clears only the context; the listeners and the stored geolocation callback stay referenced.
	 */
	public void finish() {
		mContext = null;
	}
}
