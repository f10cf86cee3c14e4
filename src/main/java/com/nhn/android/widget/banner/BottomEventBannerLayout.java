/*
 * Inflates a closable event banner into this RelativeLayout, shows HTML-styled promotion text and
 * lets callers attach a handler to its action button. The constructor runs initUI, which fills
 * mMainView and mTextView, so setButtonClickListener works only once construction has finished.
 * Closing the banner hides it and saves a date seven days ahead, as a YYMMDD string, in
 * StorePreferenceManager under BottomEventBanner.KEY_EVENT_LAST_DATE.
 */
package com.nhn.android.widget.banner;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.util.Calendar;
import java.util.Locale;

public class BottomEventBannerLayout extends RelativeLayout {

	/**
	 * Number of days added to today's date when the banner is closed.
	 */
	private static final int EVENT_PERIOD_DAYS = 7;
	/**
	 * Html.fromHtml turns the font tag into a coloured span inside the TextView.
	 */
	private static final String BANNER_TEXT =
			"매주 팡팡 터지는<font color=\"#24dd27\">갤럭시S3\n행운이벤트</font>에 참여하세요!";

	View mMainView = null;
	TextView mTextView = null;

	public BottomEventBannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public void initUI(final Context context) {
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout and returns this view, so mMainView is
		// the banner itself and hiding it hides the whole layout.
		mMainView = inflater.inflate(R.layout.nstore_banner_event_view, this);

		mTextView = (TextView)mMainView.findViewById(R.id.bannerText);
		mTextView.setText(Html.fromHtml(BANNER_TEXT));

		mMainView.findViewById(R.id.bannerClose).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mMainView.setVisibility(View.GONE);

				// hide the banner until the event period has passed
				Calendar calendar = Calendar.getInstance(Locale.getDefault());
				// Closing on a given day stores that date plus 7 days; the 3rd of a month, for
				// example, becomes the 10th.
				calendar.add(Calendar.DATE, EVENT_PERIOD_DAYS);

				StorePreferenceManager.setStringValue(BottomEventBanner.KEY_EVENT_LAST_DATE,
						AppstoreSimpleDateUtils.toYYMMDD(calendar.getTime()));
			}
		});

	}

	public void setButtonClickListener(OnClickListener listener) {
		mMainView.findViewById(R.id.bannerButton).setOnClickListener(listener);
	}
}
