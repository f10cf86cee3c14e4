/*
 * Shows the bottom part of a bitmap pinned to the top of the view, so a growing height reveals the
 * image upward. setBitmap must run before draw or any redraw, since both read the bitmap and its
 * size.
 */
package com.nhn.android.search.ui.main.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 이미지 애니메이션을 위해 이미지를 bottom anchor로 애니메이션되도록 그려주기 위해 필요한 객체 
 */
public class AnimatingImageView extends View
{
	
	// attr
	Bitmap		mBitmap = null;
	int 		mHeight = 0;
	int			mAnchor = 0;
	int			mWidth = 0;
	int			mSrcWidth = 0;
	int			mSrcHeight = 0;
	
	Rect		srcRect = new Rect();
	Rect		dstRect = new Rect();
	
	public AnimatingImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
		
	} 
	
	public void setBitmap(Bitmap src) {
		mBitmap = src;
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();
		mSrcWidth = w;
		mSrcHeight = h;
		srcRect.set(0, 0,w,h);
	}
	
	/*
	 * 이미지 애니메이션 + paint 
	 */
	public void draw(int height,int anchor) {
		// With a 100 px tall bitmap and height 40, t is 60, so source rows 60..100 are drawn into
		// view rows 0..40 at full bitmap width.
		int t = mSrcHeight - height;
		srcRect.set(0,t , mSrcWidth, mSrcHeight);
		dstRect.set(0, 0, mSrcWidth, height);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint();
		canvas.drawBitmap(mBitmap, srcRect, dstRect, mPaint);
		super.onDraw(canvas);
	}
}
