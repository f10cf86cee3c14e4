/*
 * Row of account links (find ID, find password and sign up), each of which opens an in-app web
 * page. The find section's visibility comes from the first styleable attribute, read before init
 * so init can apply it; the one-argument constructor keeps it visible. Each click formats its URL
 * resource with the device locale string and passes it to
 * NLoginGlobalUIManager.startWebviewActivity.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.util.DeviceAppInfo;


public class NLoginGlobalFoundAndJoinView extends LinearLayout implements View.OnClickListener {

	private Context context = null;


	private LinearLayout foundLayout = null;
	private TextView idFoundButton = null;
	private TextView pwFoundButton = null;
	private TextView signUpButton = null;
	
	/**
	 * Starts true and is also the fallback when the attribute is absent.
	 */
	private boolean foundVisible = true;

	public NLoginGlobalFoundAndJoinView(Context a_context) {
		super(a_context);
		init(a_context);
	}

	public NLoginGlobalFoundAndJoinView(Context a_context, AttributeSet a_attrs) {
		super(a_context, a_attrs);
        TypedArray t = a_context.obtainStyledAttributes(a_attrs,
        		R.styleable.NLoginGlobalFoundAndJoinView);
        foundVisible = t.getBoolean(0, foundVisible);
        t.recycle();
		init(a_context);
	}

	private void init(Context a_context) {
		context = a_context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.nloginresource_view_found_and_join,
				this, false));

		foundLayout = (LinearLayout) findViewById(R.id.nloginresource_view_found);
		if (foundVisible) {
			foundLayout.setVisibility(View.VISIBLE);
		} else {
			foundLayout.setVisibility(View.GONE);
		}
		
		idFoundButton = (TextView) findViewById(R.id.nloginresource_signin_bt_id_found);
		// String.format with no arguments still parses format specifiers, so a literal percent
		// sign in this resource must be written as %%; the result is then rendered as HTML.
		idFoundButton.setText(Html.fromHtml(String.format(context
				.getString(R.string.nloginresource_signin_id_forgot))));
		pwFoundButton = (TextView) findViewById(R.id.nloginresource_signin_bt_pw_found);
		signUpButton = (TextView) findViewById(R.id.nloginresource_signin_bt_signup);

		idFoundButton.setOnClickListener(this);
		pwFoundButton.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
	}

	/**
	 * Only the three links are handled; clicks from any other view do nothing.
	 */
	@Override
	public void onClick(View v) {

		Resources r = getResources();

		if (idFoundButton == v) {
			String url = String.format(r.getString(R.string.nloginresource_id_found_url),
							DeviceAppInfo.getLocaleString(context));
			NLoginGlobalUIManager.startWebviewActivity(context, url, false);

		} else if (pwFoundButton == v) {

			String url = String.format(
					r.getString(R.string.nloginresource_pw_found_url),
					DeviceAppInfo.getLocaleString(context));
			NLoginGlobalUIManager.startWebviewActivity(context, url, false);

		} else if (signUpButton == v) {

			String url = String.format(
					r.getString(R.string.nloginresource_signup_url),
					DeviceAppInfo.getLocaleString(context));
			NLoginGlobalUIManager.startWebviewActivity(context, url, false);

		}

	}

	/**
	 * Called only after inflation from XML, so instances built in code do not become clickable
	 * here.
	 */
	@Override
	protected void onFinishInflate() {
		setClickable(true);
	}

}
