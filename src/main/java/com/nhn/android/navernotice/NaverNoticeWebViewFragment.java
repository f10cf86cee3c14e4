/*
 * Fragment version of the notice page built on MiniWebViewFragment. It reads the same intent
 * extras plus a "mode", and in mode EVENT_PANEL it builds the close-option event bar from views in
 * the inherited mini toolbar once the web view layout is created. The bar's text, close-button
 * placement and listeners follow the same closeOption cases as the activity. Closing or pressing
 * back posts a confirm message to NaverNoticeManager's handler, and the close buttons also finish
 * the host activity. When the manager has a custom scheme listener, that listener handles all link
 * loading.
 */
package com.nhn.android.navernotice;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.minibrowser.MiniWebViewFragment;

public class NaverNoticeWebViewFragment extends MiniWebViewFragment {

	/**
	 * Value of the "mode" extra that turns on the event panel; mode 0 keeps the inherited tail
	 * view.
	 */
	public static final int EVENT_PANEL = 2;

	public static final int WEBNOTICE_CONFIRM = 0;

	public String closeOption;
	private int noticeSeq;
	public boolean isEventType;
	private TextView dayCheckTextView;
	private Button closeBtn = null;
	private Button noticerPomotionText = null;

	/**
	 * Takes the launch intent; setEventPanel later relies on the closeOption and isEventType
	 * values set here.
	 */
	@Override
	public void setIntentData(Intent intent) {
		mMode = intent.getIntExtra("mode", 0);

		noticeSeq = intent.getIntExtra("seq", -1);

		closeOption = intent.getStringExtra("closeOption");
		isEventType = intent.getBooleanExtra("eventtype", false);
	}

	@Override
	public void onCreatedWebViewLayout(ViewGroup parentCotainer, InAppBaseWebView createdWebView) {
		super.onCreatedWebViewLayout(parentCotainer, createdWebView);
		// Only mode EVENT_PANEL builds the bar; in any other mode its buttons get no listeners.
		if (mMode == EVENT_PANEL) {
			setEventPanel();
		}
	}

	@Override
	public View getTailView(View container) {

		View view = null;
		// Mode 0 uses the inherited tail view, while EVENT_PANEL and any other mode return null.
		if (mMode == 0) {
			view = super.getTailView(container);
		} else if (mMode == EVENT_PANEL) {

		}

		return view;
	}

	/**
	 * Does not check isEventType itself, but both helpers do, so the bar is left untouched when it
	 * is false. Every branch calls both helpers, and the order differs only for "NULL"/empty,
	 * where it changes nothing.
	 */
	public void setEventPanel() {
		// The text view and the promotion button are found by one id, so both fields hold the same
		// view.
		dayCheckTextView = (TextView) mMiniToolbar.findViewById(R.id.notice_promotion_text);
		closeBtn = (Button) mMiniToolbar.findViewById(R.id.notice_close);
		noticerPomotionText = (Button) mMiniToolbar.findViewById(R.id.notice_promotion_text);

		if (closeOption == null) {
			showEventTypeLayout(isEventType, closeOption);
			setEventClick(isEventType, closeOption);
		} else if (closeOption.equals("NULL") || "".equals(closeOption)) {
			setEventClick(isEventType, closeOption);
			showEventTypeLayout(isEventType, closeOption);
		} else if (closeOption.equals("0")) {
			showEventTypeLayout(isEventType, closeOption);
			setEventClick(isEventType, closeOption);
		} else {
			showEventTypeLayout(isEventType, closeOption);
			setEventClick(isEventType, closeOption);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		final NaverNoticeManager naverNoticeManager = NaverNoticeManager.getInstance();

		// When a custom scheme listener is set, it decides every URL, ordinary links included, and
		// the inherited handling is skipped.
		if (naverNoticeManager.mOnCustomSchemeListener != null) {
			return naverNoticeManager.mOnCustomSchemeListener.onRequest(url, getActivity());
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private void postConfirm() {
		Handler handler = new Handler();
		handler.post(confirmHandler);
	}

	/**
	 * Posted by postConfirm; it sends WEBNOTICE_CONFIRM to the manager's confirm handler once the
	 * posting callback has returned.
	 */
	private final Runnable confirmHandler = new Runnable() {
		public void run() {
			NaverNoticeManager naverNoticeManager = NaverNoticeManager.getInstance();
			Handler confirmHandler = naverNoticeManager.getConfirmHandler();
			confirmHandler.sendMessage(Message.obtain(confirmHandler, WEBNOTICE_CONFIRM));
		}
	};

	/**
	 * Same cases as the activity. null or "0" show the never-show text, "NULL" or empty hide it
	 * and centre close, and other values such as "7" fill the promotion string.
	 */
	private void showEventTypeLayout(boolean isEventType, String closeOption) {

		if (isEventType) {
			if (closeOption == null) {
				dayCheckTextView.setText(R.string.notice_dont_show_agin_text);
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);
			} else if (closeOption.equals("NULL") || "".equals(closeOption)) {
				dayCheckTextView.setVisibility(View.GONE);
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_IN_PARENT,
						R.id.notice_close);
				closeBtn.setLayoutParams(params);
			} else if (closeOption.equals("0")) {
				dayCheckTextView.setText(R.string.notice_dont_show_agin_text);
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);
			} else {
				dayCheckTextView.setText(String.format(getResources()
						.getString(R.string.notice_promotion_text,
								closeOption)));
				android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);
			}

		}

	}

	private void setEventClick(boolean isEventType, String closeOption) {

		if (isEventType) {
			if (closeOption == null) {
				registerPromotionButtonEvent(closeOption);
				registerCloseButtonEvent(closeOption);
			} else if (closeOption.equals("NULL")
					|| "".equals(closeOption)) {
				registerCloseButtonEvent(closeOption);
			} else if (closeOption.equals("0")) {
				registerPromotionButtonEvent(closeOption);
				registerCloseButtonEvent(closeOption);
			} else {
				registerPromotionButtonEvent(closeOption);
				registerCloseButtonEvent(closeOption);
			}

		}

	}

	private void registerPromotionButtonEvent(final String closeOption) {

		noticerPomotionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// null or "0" save -1. Other values are parsed, so "5" saves 5 and non-numeric
				// text throws NumberFormatException before closing.
				boolean bNeverShow = (closeOption == null || "0"
						.equals(closeOption));
				NaverNoticeUtil.setSaveCloseOption(
						getActivity(),
						noticeSeq,
						bNeverShow ? -1 : Integer.parseInt(closeOption));

				onCloseClick();
				if (bNeverShow) {
					NClickSender
							.send("evt.never");
				} else {
					NClickSender
							.send("evt.00day");
				}
			}

		});

	}

	private void registerCloseButtonEvent(final String closeOption) {

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCloseClick();

				// "NULL" or empty logs a plain close, null or "0" a never-show close, and anything
				// else a timed close.
				boolean bJustClose = (closeOption != null && (closeOption.equals("NULL") || "".equals(closeOption)));
				if (bJustClose) {
					NClickSender.send("evt.X");
				} else if (closeOption == null || "0".equals(closeOption)) {
					NClickSender.send("evt.neverX");
				} else {
					NClickSender.send("evt.00dayX");
				}
			}

		});

	}

	/**
	 * Finishes the whole host activity, not only this fragment.
	 */
	public void onCloseClick() {
		postConfirm();
		getActivity().finish();
	}

	@Override
	public boolean onBackKeyPressed() {

		// Confirms first, then returns whatever the inherited back handling returns.
		postConfirm();
		return super.onBackKeyPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Requests a new layout pass for the web view after a configuration change such as
		// rotation.
		if (mWebView != null)
			mWebView.requestLayout();
	}

}
