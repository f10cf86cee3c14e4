/*
 * Draws a header bar for the purchased-apps list with a title, an optional count, an optional
 * right-hand button and a purchase-period selector. The chosen period is held on screen only as
 * its description text. periodCodes and periodDescriptions are parallel arrays: setPeriodText maps
 * a code to its description, and the selector dialog maps the chosen row back to its code for the
 * listener. Every constructor inflates the layout through initUI, so the setters can be called
 * right after construction.
 */
package com.nhn.android.nstore.main.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.StringUtils;

@SuppressLint("NewApi")
public class MyAppsDownloadListBar extends LinearLayout {
	/**
	 * An entry at the same index in both arrays names the same period, so a period must be added
	 * to both at the same position.
	 */
	public static final String[] periodDescriptions = new String[] { "전체", "최근 1개월", "최근 3개월", "최근 6개월", "6개월 이전" };
	public static final String[] periodCodes = new String[] { "ALL", "REC1", "REC3", "REC6", "AFT6" };

	private View mMainView = null;

	private TextView mTitle = null;
	private TextView mCount = null;
	private Button mButton = null;
	private LinearLayout mPeriodButton = null;
	private TextView mPeriodText = null;

	private MyAppsDownloadListItemPeriodChangeListener periodChangeListener = null;

	public MyAppsDownloadListBar(Context context) {
		super(context);

		initUI(context);
	}

	public MyAppsDownloadListBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initUI(context);
	}

	public MyAppsDownloadListBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initUI(context);
	}

	public void initUI(Context context) {
		// Inflating with this as the root attaches the layout's children directly to the bar; the
		// fields found below must be set before any setter runs.
		mMainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.nstore_myapps_download_bar_layout, this);

		mTitle = (TextView) mMainView.findViewById(R.id.download_bar_title);
		mCount = (TextView) mMainView.findViewById(R.id.download_bar_count);
		mButton = (Button) mMainView.findViewById(R.id.download_bar_all_download);
		mPeriodText = (TextView) mMainView.findViewById(R.id.download_bar_period_text);
		mPeriodButton = (LinearLayout) mMainView.findViewById(R.id.download_bar_period);

		mPeriodButton.setOnClickListener(periodButtonOnClickListener);
	}

	/**
	 * 바 중앙에 표시될 텍스트 (예:구입앱, 다운로드중, 다운로드 대기중 ...)
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle.setText(title);

	}

	/**
	 * 해당 타이틀에 대한 개수 표시 (예: 구입앱 (숫자), 다운로드중(숫자), 다운로드 대기중(숫자) ...)
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		// For example, 3 shows "(3)"; zero or a negative count hides the label.
		if (count > 0) {
			// 값이 0보다 클때만 show한다.
			mCount.setVisibility(View.VISIBLE);
			mCount.setText("(" + String.valueOf(count) + ")");
		} else {
			mCount.setVisibility(View.GONE);
		}
	}

	public void setPeriodText(String periodText) {
		// An unknown or null code falls back to index 0, "전체".
		for (int i = 0; i < periodCodes.length; ++i) {
			if (periodCodes[i].equals(periodText)) {
				mPeriodText.setText(periodDescriptions[i]);
				return;
			}
		}

		mPeriodText.setText(periodDescriptions[0]);
	}

	public void setPeriodButtonVisible(boolean visible) {
		if (visible) {
			mPeriodButton.setVisibility(View.VISIBLE);
		} else {
			mPeriodButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 오른쪽 버튼의 텍스트
	 * 
	 * @param text
	 */
	public void setButtonName(String text) {
		// null or "" hides the button; the text is still assigned so a later non-empty name shows
		// again.
		if (TextUtils.isEmpty(text)) {
			// 텍스트가 비어있을때는 화면에 보여주지 않는다.
			mButton.setVisibility(View.GONE);
		} else {
			mButton.setVisibility(View.VISIBLE);
		}

		mButton.setText(text);
	}

	/**
	 * 오른쪽 버튼 이미지
	 * 
	 * @param resourceId
	 */
	public void setButtonImage(int resourceId) {

		mButton.setBackgroundResource(resourceId);

	}

	// 기간 변경시 알림을 받기 위한 리스너
	public void setPeriodChangeListener(MyAppsDownloadListItemPeriodChangeListener listener) {
		// Must be set before the period dialog is used, since the choice handler calls it
		// directly.
		this.periodChangeListener = listener;
	}

	// 버튼의 이벤트 리스너
	public void setButtonOnClickListener(OnClickListener listener) {

		this.mButton.setOnClickListener(listener);

	}

	public void setAllButtonOnTouchListener(OnTouchListener mOnTouchListener) {
		mButton.setOnTouchListener(mOnTouchListener);
	}

	public void setButtonTag(Object tag) {
		this.mButton.setTag(tag);
	}

	/**
	 * 기간 선택 리스너
	 */
	private OnClickListener periodButtonOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder ab = new AlertDialog.Builder(getContext());

			ab.setTitle("구입 기간");
			int index = 0;
			// Preselects the row whose description matches the current period text; if none
			// matches, row 0 stays checked.
			for (int i = 0; i < periodDescriptions.length; ++i) {
				if (StringUtils.equalsSame(periodDescriptions[i], (String) mPeriodText.getText())) {
					index = i;
					break;
				}
			}

			// whichButton is the checked row index, used to pick the matching code from
			// periodCodes before the dialog closes.
			ab.setSingleChoiceItems(periodDescriptions, index, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 선택한 기간 코드를 리스너에 전달
					periodChangeListener.onChangePeriod(periodCodes[whichButton]);

					dialog.dismiss();
				}

			});

			// Any exception from show is caught and ignored, so in that case the dialog simply
			// doesn't appear.
			try {
				ab.show();
			} catch (Exception e) {
			}
		}
	};
}
