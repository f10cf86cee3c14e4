/*
 * Turns store and non-web URLs from the WebView into Android intents. An intent URI opens a
 * matching app, or the store page for its package when no app resolves. A URI that cannot be
 * parsed falls back to a view or send-to intent, with an alert for phone-related URLs on devices
 * without telephony.
 */
package com.nhn.android.login.ui.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.net.URISyntaxException;

@SuppressLint("DefaultLocale")
public class SimpleAndroidMarketPlugIn {

	private Context context = null;

	SimpleAndroidMarketPlugIn(Context context) {
		this.context = context;
	}

	/**
	 * Modal alert with one confirm button and no action; returning true for the search key
	 * consumes that key while the dialog is showing.
	 */
	public static void showTelephonyError(Context context) {
		AlertDialog.Builder confirmation = new AlertDialog.Builder(context);
		confirmation.setTitle("3G 미 지원 알림");
		confirmation.setIcon(android.R.drawable.ic_dialog_info);
		confirmation.setMessage("3G가 지원되지 않는 기기 입니다.통화나 메시지와 같은 기능은 이용할 수 없습니다.");
		confirmation.setPositiveButton("확인", null);
		confirmation.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) { return true; }
				return false;
			}
		});
		confirmation.show();
	}

	/**
	 * Either a declared telephony feature or a phone type other than NONE counts as support.
	 */
	public static boolean supportsTelephony( Context context )
	{
		PackageManager manager = context.getPackageManager();
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService( Context.TELEPHONY_SERVICE );
		boolean hasFeature = manager.hasSystemFeature( PackageManager.FEATURE_TELEPHONY );
		int phoneType = telephonyManager.getPhoneType();

		return hasFeature || phoneType != TelephonyManager.PHONE_TYPE_NONE;
	}

	public boolean isMatchedURL(String url) {
		// Lowercases only the local copy used for matching; processURL still gets the caller's
		// original string.
		url = url.toLowerCase();

		if (UrlHelper.isWeb(url) == false || UrlHelper.isMarketWeb(url) == true) { return true; }
		return false;
	}

	public boolean processURL(WebView view, String url, Object params) {
		try {
			// BROWSABLE plus a null component and selector limit the intent to activities that
			// accept links from a browser, rather than a component named in the URI.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);

			if (context.getPackageManager().resolveActivity(intent, 0) == null) {
				String packagename = intent.getPackage();
				if (packagename == null) {
					return false;
				}
				Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
				goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				try {
					context.startActivity(goMarket);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return false;
				}

				return true;
			} else {
				context.startActivity(intent);

				return true;
			}
		} catch (URISyntaxException ex) {
			ex.printStackTrace();

			// Phone message URLs use ACTION_SENDTO, and all others use ACTION_VIEW; the intent
			// gets the URL in its original case.
			String action = Intent.ACTION_VIEW;
			String lowerUrl = url.toLowerCase();

			if (UrlHelper.isPhoneMessage(lowerUrl)) {
				action = Intent.ACTION_SENDTO;
			}

			Intent intent = new Intent(action, Uri.parse(url));

			try {
				context.startActivity(intent);
				return true;
			} catch (Exception ex2) {

				// If starting fails for a phone-related URL on a device without telephony, the
				// alert is shown and the URL counts as handled; otherwise false is returned.
				if ( !supportsTelephony( context ) && UrlHelper.isPhoneRelatedUrl( lowerUrl ))
				{
					SimpleAndroidMarketPlugIn.showTelephonyError( context );
					return true;
				}
				else
				{
					ex2.printStackTrace();
				}
			}

			return false;
		}
	}
}
