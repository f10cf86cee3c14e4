/*
 * Title bar for tablet login screens: its done button hides the keyboard and finishes the hosting
 * Activity, and a debug text view is shown only when verbose logging is on.
 */
package com.nhn.android.login.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.proguard.LoginConfig;

public class NLoginTabletTitleView extends LinearLayout implements View.OnClickListener {
	private ImageButton doneButton = null;
	private TextView dpiCheckerView = null;
	
	public NLoginTabletTitleView(Context context) {
		super(context);
		initViews(context);
	}

	public NLoginTabletTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(R.layout.nloginresource_commonlayout_title, this, false));
		
		doneButton = (ImageButton) findViewById(R.id.nloginresource_simple_id_btn_done);
		doneButton.setClickable(true);
		doneButton.setOnClickListener(this);

		// Without verbose logging dpiCheckerView stays null, so nothing else here may use it
		// unguarded.
		if (LoginConfig.verboseLogging) {
			dpiCheckerView = (TextView) findViewById(R.id.nloginresource_common_dpi_checker);
			dpiCheckerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (doneButton == v) {
			// The context is cast to Activity on the next line, so this view must be created with
			// an Activity context.
			NLoginGlobalUIManager.hideKeyboard(getContext(), doneButton);
			((Activity)getContext()).finish();
		}
	}


	@Override
	protected void onFinishInflate() {
		setClickable(true);
	}

	/**
	 * Uses GONE rather than INVISIBLE so the hidden button frees its space in the title bar.
	 */
	public void showBackButton(boolean showBackButton) {
		if (showBackButton) {
			doneButton.setVisibility(View.VISIBLE);
		} else {
			doneButton.setVisibility(View.GONE);
		}
	}
}
