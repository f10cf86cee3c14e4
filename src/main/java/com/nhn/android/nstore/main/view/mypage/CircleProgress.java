/*
 * Draws a circular progress ring behind the centered text of a TextView, with an optional full
 * background track and an optional round tip at the arc's end. Setters store a value and call
 * invalidate, and onDraw rebuilds every Paint and the arc bounds from the fields on each pass.
 * Single mode sweeps one arc covering mProgress/mMax of the circle, starting at the top; category
 * mode draws mProgressCategory as consecutive arcs, colored by the same index of
 * mCategoryProgressColor.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.widget.TextView;

public class CircleProgress extends TextView {
	private int mMax = 100;
	private int mProgress = 75;
	private int[] mProgressCategory = new int[0];
	private float mStrokeWidth = 40;
	/**
	 * Tip and color fields stay null until their setters run, and null means that element is not
	 * drawn, except the progress color, which falls back to the text color.
	 */
	private Float mTipStrokeWidth = null;
	private Float mTipRadius = null;
	private Integer mProgressBackgoundColor = null;
	private Integer mProgressColor = null;
	private Integer mTipFillColor = null;
	private Integer mTipStrokColor = null;
	private boolean isCategoryType = false;
	private int[] mCategoryProgressColor = null;

	public CircleProgress(Context context) {
		super(context);
		init(context);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		// Runs for every constructor, so a new view starts at 50 rather than the field default of
		// 75.
		setProgress(50);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}
	
	public void setProgressCategory(int[] progress) {
		mProgressCategory = progress;
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
		invalidate();
	}

	public void setProgressColor(Integer color) {
		mProgressColor = color;
		invalidate();
	}
	
	public void setCategoryProgressColor(int[] mCategoryProgressColor){
		this. mCategoryProgressColor = mCategoryProgressColor;
	}

	public void setProgressBackgroundColor(Integer color) {
		mProgressBackgoundColor = color;
		invalidate();
	}

	public void setTipColor(Integer fillColor, Integer strokeColor) {
		mTipFillColor = fillColor;
		mTipStrokColor = strokeColor;
		invalidate();
	}

	public void setTipRadius(float radius) {
		mTipRadius = radius;
		invalidate();
	}

	public void setTipStrokeWidth(float strokeWidth) {
		mTipStrokeWidth = strokeWidth;
		invalidate();
	}

	public boolean isCategoryType() {
		return isCategoryType;
	}

	public void setCategoryType(boolean isCategoryType) {
		this.isCategoryType = isCategoryType;
	}
	
	public int getProgress() {
		return mProgress;
	}

	public int getMax() {
		return mMax;
	}

	/**
	 * Uses float division, so a max of 0 yields infinity or NaN instead of throwing; 30 of 120
	 * returns 25.
	 */
	public float getPercent() {
		return ((float) mProgress / (float) mMax) * 100f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		float tipCircleRadius = 0;
		float tipCircleStroke = 0;
		float tipDiffPadding = 0;

		if (mTipRadius != null && mTipFillColor != null) {
			if (mTipStrokeWidth != null && mTipStrokColor != null) {
				tipCircleStroke = mTipStrokeWidth;
			}

			// Shrinks the fill by half the outline so the outline's outer edge lands on
			// mTipRadius: radius 30 with outline 4 gives 28.
			tipCircleRadius = mTipRadius - tipCircleStroke / 2f;
			// Extra inset so a tip wider than the ring still fits in the view: tip radius 30 and
			// ring width 40 give 10 pixels per side.
			tipDiffPadding = mTipRadius - (int) (mStrokeWidth / 2f);
		}

		Paint wheel = new Paint();
		wheel.setStyle(Paint.Style.STROKE);
		wheel.setStrokeWidth(mStrokeWidth);
		wheel.setAntiAlias(true);

		RectF rect = new RectF();
		rect.left = mStrokeWidth / 2f + tipDiffPadding;
		rect.top = mStrokeWidth / 2f + tipDiffPadding;
		rect.right = width - mStrokeWidth / 2f - tipDiffPadding;
		rect.bottom = height - mStrokeWidth / 2f - tipDiffPadding;

		if (mProgressBackgoundColor != null) {
			wheel.setColor(mProgressBackgoundColor);
			canvas.drawArc(rect, -90, 360, false, wheel);
		}

		float progressAnagle = 0;
		if(isCategoryType){
			int[] progress = mProgressCategory;
			// Only six paints exist, so more than six categories throws, and
			// mCategoryProgressColor must be at least as long as mProgressCategory.
			Paint[] mPaints = new Paint[] { new Paint(), new Paint(),
					new Paint(), new Paint(), new Paint(), new Paint() };
			rect = new RectF();
			rect.left = mStrokeWidth / 2f + tipDiffPadding;
			rect.top = mStrokeWidth / 2f + tipDiffPadding;
			rect.right = width - mStrokeWidth / 2f - tipDiffPadding;
			rect.bottom = height - mStrokeWidth / 2f - tipDiffPadding;

			float startAnagle = 0;
			float progressAnagles = 0;
			for (int i = 0; i < progress.length; i++) {
				mPaints[i].setColor(mCategoryProgressColor[i]);
				mPaints[i].setStyle(Paint.Style.STROKE);
				mPaints[i].setStrokeWidth(mStrokeWidth);
				mPaints[i].setAntiAlias(true);

				// each category arc starts where the previous one ended
				startAnagle = i == 0 ? -90 : startAnagle + progressAnagles;
				// With mMax 100 and values {25, 50}, the first arc spans -90 to 0 degrees and the
				// second spans 0 to 180.
				progressAnagles = ((float) progress[i] / (float) mMax) * 360;
				canvas.drawArc(rect, startAnagle, progressAnagles, false,
						mPaints[i]);
			}
		}else{
			progressAnagle = ((float) mProgress / (float) mMax) * 360;
			wheel.setColor(mProgressColor == null ? getTextColors()
					.getDefaultColor() : mProgressColor);
			canvas.drawArc(rect, -90, progressAnagle, false, wheel);
		}

		// The tip sits on the ring's centerline at the end of the single-mode arc; in category
		// mode progressAnagle stays 0, so the tip is drawn at the top.
		if (tipCircleRadius > 0) {
			// Subtracting 90 turns progress into a canvas angle measured from three o'clock: 270
			// degrees of progress gives 180, which puts the tip at the left edge of rect.
			int adjustX = (int) (FloatMath.cos((float) Math
					.toRadians(progressAnagle + -90)) * (rect.width() / 2f));
			int adjustY = (int) (FloatMath.sin((float) Math
					.toRadians(progressAnagle + -90)) * (rect.height() / 2f));

			Paint circle = new Paint();
			circle.setColor(mTipFillColor);
			circle.setStyle(Paint.Style.FILL);
			circle.setAntiAlias(true);
			canvas.drawCircle(width / 2 + adjustX, height / 2 + adjustY,
					tipCircleRadius, circle);

			if (tipCircleStroke > 0) {
				Paint stroke = new Paint();
				stroke.setColor(mTipStrokColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(tipCircleStroke);
				stroke.setAntiAlias(true);
				canvas.drawCircle(width / 2 + adjustX, height / 2 + adjustY,
						tipCircleRadius, stroke);
			}
		}
	}
}
