package com.nhn.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;

/**
 * Large five-star rating bar that can also turn a touch position into a score.
 */
public class StarProgressBig extends LinearLayout {

	View mMainView = null;
	ImageView[] mStars = null;

	private float count = 0;

	public StarProgressBig(Context context) {
		super(context);
		initUI(context);
	}

	public StarProgressBig(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public StarProgressBig(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	public void initUI(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMainView = inflater.inflate(R.layout.nstore_star_progress_big, this);

		mStars = new ImageView[5];
		mStars[0] = (ImageView) mMainView.findViewById(R.id.star_progress01);
		mStars[1] = (ImageView) mMainView.findViewById(R.id.star_progress02);
		mStars[2] = (ImageView) mMainView.findViewById(R.id.star_progress03);
		mStars[3] = (ImageView) mMainView.findViewById(R.id.star_progress04);
		mStars[4] = (ImageView) mMainView.findViewById(R.id.star_progress05);
	}

	/**
	 * Whole stars are filled for the integer part, plus one half star for any fraction. 3.5 and
	 * 3.2 both show three full stars, one half and one empty. 5 or more fills all five.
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
				mStars[i].setImageResource(R.drawable.star_score_one);
			} else if (rounding && i == num) {
				mStars[i].setImageResource(R.drawable.star_score_half);
			} else {
				mStars[i].setImageResource(R.drawable.star_score_empty);
			}
		}
		count = progress;
	}

	public float getProgress() {
		return count;
	}

	/**
	 * The left half of star i gives i + 0.5 and the right half gives i + 1. The exact centre
	 * counts as the half. Left of the first star gives 0, right of the last gives 5, and a gap
	 * between stars gives -1. x, which is local to this view, and each star rect are shifted by
	 * this view's left edge before the comparison.
	 */
	public float getStarValue(float x) {
		Rect outRect = new Rect();
		x += this.getLeft();
		mStars[0].getHitRect(outRect);
		outRect.offset(this.getLeft(), 0);
		if (outRect.left > x) {
			return 0;
		}
		mStars[4].getHitRect(outRect);
		outRect.offset(this.getLeft(), 0);
		if (outRect.right < x) {
			return 5;
		}
		for (int i = 0; i < 5; i++) {
			mStars[i].getHitRect(outRect);
			outRect.offset(this.getLeft(), 0);
			if (outRect.left <= x && outRect.centerX() >= x) {
				return (float) (0.5 + i);
			} else if (outRect.centerX() <= x && outRect.right >= x) {
				return i + 1;
			}
		}

		return -1;
	}
}
