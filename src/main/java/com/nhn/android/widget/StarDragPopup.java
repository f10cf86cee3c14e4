/*
 * Shows a rating dialog where touching or dragging across five stars picks a score in half-star
 * steps. showPopup builds a new inner view on each call. That view's constructor fills the outer
 * fields mCount, mStarProgress, mCloseButton and okButton, so they stay null until the first
 * showPopup. Touches on the star row update mStarScore, bTouched, the drawn stars and the count
 * text. The back-key listener is attached only when mPopupListener is non-null.
 */
package com.nhn.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;

public class StarDragPopup {

	private AlertDialog dialog;

	String mCountString = null;
	TextView mCount = null;
	public float mStarScore = 0;
	StarProgressBig mStarProgress = null;
	/**
	 * Set by any touch on the star row, even one landing between stars, and never cleared here.
	 */
	public boolean bTouched = false;
	Context mContext = null;
	StarDragPopupView mPopupView = null;
	Handler mPopupListener = null;
	public ImageView mCloseButton;
	private TextView okButton;

	public static final int ONLY_LOGOUT = 100;
	public static final int LOGOUT_WITH_DELETE = 200;

	class StarDragPopupView extends LinearLayout implements View.OnTouchListener {

		View mMainView = null;

		public StarDragPopupView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMainView = inflater.inflate(R.layout.nstore_star_dialog_view, this);

			mCount = (TextView) mMainView.findViewById(R.id.star_dialog_count);
			mStarProgress = (StarProgressBig) mMainView.findViewById(R.id.star_dialog_progress);
			mCloseButton = (ImageView) mMainView.findViewById(R.id.closeButton);
			mCloseButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.closeButton:
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							break;
					}
				}
			});
			okButton = (TextView) findViewById(R.id.okButton);

			mStarProgress.setOnTouchListener(this);

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getStarValue returns -1 for a point in a gap between stars. Such touches are
			// skipped, so the last score stays. Returning true consumes every event, so move
			// events keep arriving during a drag and the score follows the finger.
			bTouched = true;
			float starValue = mStarProgress.getStarValue(event.getX());
			if (starValue != -1) {
				mStarScore = starValue;
				mStarProgress.setProgress(starValue);
				mCount.setText(String.valueOf(starValue));
			}
			return true;
		}

	}

	public StarDragPopup(Context context) {
		this.mContext = context;
	}

	public void showPopup(float firstCount, View.OnClickListener compleListener) {
		if (mContext != null) {
			mCountString = String.valueOf(firstCount);
			mStarScore = firstCount;
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext, R.style.alertPopupRoundCorner);

			// Must run before mCount, mStarProgress and okButton are used below, because this
			// constructor assigns them.
			mPopupView = new StarDragPopupView(mContext);

			mCount.setText(mCountString);

			mStarProgress.setProgress(firstCount);

			ab.setView(mPopupView);
			if (mPopupListener != null) {

				ab.setOnKeyListener(popupCancelListener);
			}
			okButton.setOnClickListener(compleListener);

			// An exception while creating or showing the dialog is swallowed, and no dialog
			// appears.
			try {
				dialog = ab.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception ex) {

			}

		}
	}


	// 팝업창 취소 리스너
	DialogInterface.OnKeyListener popupCancelListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
			}

			// Returns false even after dismissing, so the key event still reaches the dialog's
			// default handling.
			return false;
		}
	};


}
