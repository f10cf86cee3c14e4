/*
 * Displays a score as five star images (full, half or empty) and keeps the last value passed in.
 */
package com.nhn.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;

public class StarProgressBlue extends LinearLayout {

	View mMainView = null;
	ImageView[] mStars = null;

	/**
	 * Raw value from the latest setProgress, stored without clamping.
	 */
	float count = 0;

	public StarProgressBlue(Context context) {
		super(context);
		initUI(context);
	}

	public StarProgressBlue(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public StarProgressBlue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public void initUI(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMainView = inflater.inflate(R.layout.nstore_star_progress_blue, this);

		mStars = new ImageView[5];
		mStars[0] = (ImageView) mMainView.findViewById(R.id.star_progress01);
		mStars[1] = (ImageView) mMainView.findViewById(R.id.star_progress02);
		mStars[2] = (ImageView) mMainView.findViewById(R.id.star_progress03);
		mStars[3] = (ImageView) mMainView.findViewById(R.id.star_progress04);
		mStars[4] = (ImageView) mMainView.findViewById(R.id.star_progress05);
	}

	/**
	 * The whole part gives the number of full stars, and any fraction adds one half star in the
	 * next slot: 3.2 gives three full, one half and one empty. Values of 5 or more fill all five
	 * stars. Values of 0 or below leave all five empty, since -0.5 truncates to 0 and is not
	 * greater than it.
	 */
	public void setProgress(float progress) {

		float drawingProgress = progress;

		int num = (int) drawingProgress;
		boolean rounding = false;
		if (drawingProgress > num) {
			rounding = true;
		}
		for (int i = 0; i < 5; i++) {
			if (i < num) {
				mStars[i].setImageResource(R.drawable.star_on);
			} else if (rounding && i == num) {
				mStars[i].setImageResource(R.drawable.star_half);
			} else {
				mStars[i].setImageResource(R.drawable.star_off);
			}
		}
		count = progress;
	}

	public float getProgress() {
		return count;
	}
}
