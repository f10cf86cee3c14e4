/*
 * Footer with help and account-info links that each open an in-app web page, plus an
 * account-settings section that starts hidden. A click on either link builds a URL by formatting a
 * string resource with the device locale string and hands it to
 * NLoginGlobalUIManager.startWebviewActivity; callers reveal the account section with
 * showAccountInfo(true).
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.util.DeviceAppInfo;


public class NLoginGlobalCopyrightView extends LinearLayout implements
		View.OnClickListener {

	private Context context = null;

	private LinearLayout accountSettingLayout = null;
	private TextView helpButton = null;
	private TextView myInfoButton = null;

	public NLoginGlobalCopyrightView(Context a_context) {
		super(a_context);
		init(a_context);
	}

	public NLoginGlobalCopyrightView(Context a_context, AttributeSet a_attrs) {
		super(a_context, a_attrs);

		init(a_context);
	}

	private void init(Context a_context) {
		context = a_context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.nloginresource_view_copyright, this,
				false));

		accountSettingLayout = (LinearLayout) findViewById(R.id.nloginresource_accountsetting_layout);

		helpButton = (TextView) findViewById(R.id.nloginresource_footer_bt_help);
		helpButton.setClickable(true);
		helpButton.setOnClickListener(this);

		myInfoButton = (TextView) findViewById(R.id.nloginresource_footer_bt_myinfo);
		myInfoButton.setClickable(true);
		myInfoButton.setOnClickListener(this);

		// The account-settings section stays GONE until a caller passes true to showAccountInfo.
		showAccountInfo(false);
	}

	public void showAccountInfo(boolean a_visibility) {
		if (a_visibility == true) {
			accountSettingLayout.setVisibility(View.VISIBLE);
		} else {
			accountSettingLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * onFinishInflate runs only after inflation from XML, so views built with the one-argument
	 * constructor are not made clickable here.
	 */
	@Override
	protected void onFinishInflate() {
		setClickable(true);
	}

	/**
	 * Each URL resource is a format string whose placeholder receives
	 * DeviceAppInfo.getLocaleString; clicks from any other view do nothing.
	 */
	@Override
	public void onClick(View v) {

		Resources r = getResources();

		if (helpButton == v) {
			String url = String.format(r.getString(R.string.nloginresource_help_url),
					DeviceAppInfo.getLocaleString(context));
			NLoginGlobalUIManager.startWebviewActivity(context, url, false);

		} else if (myInfoButton == v) {
			String url = String.format(r.getString(R.string.nloginresource_account_setting_url),
							DeviceAppInfo.getLocaleString(context));
			NLoginGlobalUIManager.startWebviewActivity(context, url, false);
		}

	}

}
