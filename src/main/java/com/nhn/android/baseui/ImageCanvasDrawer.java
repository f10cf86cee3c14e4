/*
 * Draws a bitmap rotated by 0, 90, 180 or 270 degrees onto a canvas with zoom and pan, and turns
 * gesture callbacks into pan and zoom kept inside a bounds rectangle. mDx and mDy are the image
 * point, in rotated-bitmap pixels, shown at the canvas's top-left corner. The image-to-canvas
 * factor is mBaseScale times mGestureScale. Both drawCanvas methods and the gesture listener lock
 * this instance, so a draw never sees a half-applied gesture update.
 */
package com.nhn.android.baseui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap을 스케일과 이동으로 canvas에 그려주는 핼퍼를 제공하는 클래스
 * 외곽과 중심은 bounds에 지정된 만큼 한계를 가진다.
 * 
 */
public class ImageCanvasDrawer {
	Bitmap mBitmap;

	int mImageRotationDegree = 0;
	float mBaseScale;
	float mGestureScale;
	float mDx;
	float mDy;

	float mCanvasFocusX;
	float mCanvasFocusY;
	/**
	 * Image point under the gesture focus, fixed at gesture start, while mCanvasFocusX/Y is where
	 * that point sits on the canvas.
	 */
	float mFocusX;
	float mFocusY;
	float mCanvasWidth;
	float mCanvasHeight;
	/**
	 * Pan limits in image pixels, by default the whole rotated bitmap.
	 */
	RectF mBound;

	public ImageCanvasDrawer(Bitmap bitmap, float width, float height, int degree) {
		mBitmap = bitmap;
		// Normalizes negative angles, e.g. -90 becomes 270.
		mImageRotationDegree = (degree + 360) % 360;
		mCanvasWidth = width;
		mCanvasHeight = height;
		float bitmapWidth = getRotateWidth();
		float bitmapHeight = getRotateHeight();
		// The larger ratio wins so the image covers the canvas: for a 1080x1920 canvas and a
		// 1000x1000 bitmap, 1.08 and 1.92 give 1.92, so the canvas shows 562.5 image pixels
		// across.
		mBaseScale = mCanvasWidth / bitmapWidth;
		float by = mCanvasHeight / bitmapHeight;
		if (mBaseScale < by)
			mBaseScale = by;
		mDy = 0;
		mDx = 0;
		mGestureScale = 1;

		mBound = new RectF(0, 0, bitmapWidth, bitmapHeight);
	}

	/**
	 * 중심으로 이동
	 */
	public void moveToCenter() {
		// Visible size in image pixels, truncated; with bounds 0 to 1000 and width 562, mDx
		// becomes 219 before clamping.
		int width = (int) (mCanvasWidth / (mBaseScale * mGestureScale));
		float cx = (mBound.right - width) / 2;
		mDx = cx;

		if (mDx < mBound.left) {
			mDx = mBound.left;
		} else if (mBound.right < mDx + width) {
			mDx = mBound.right - width;
		}

		int height = (int) (mCanvasHeight / (mBaseScale * mGestureScale));
		float cy = (mBound.bottom - height) / 2;
		mDy = cy;

		if (mDy < mBound.top) {
			mDy = mBound.top;
		} else if (mBound.bottom < (mDy + height)) {
			mDy = mBound.bottom - height;
		}
	}

	/**
	 * 이동영역 지정
	 */
	public void setBounds(float left, float top, float right, float bottom) {
		mBound.set(left, top, right, bottom);
	}

	public void getBounds(RectF rect) {
		rect.set(mBound);
	}

	boolean requiresRotate() {
		return mImageRotationDegree == 270 || mImageRotationDegree == 90;
	}

	public int getRotateWidth() {
		int bitmapWidth = mBitmap.getWidth();
		if (requiresRotate()) {
			bitmapWidth = mBitmap.getHeight();
		}
		return bitmapWidth;
	}

	public int getRotateHeight() {
		int bitmapHeight = mBitmap.getHeight();
		if (requiresRotate()) {
			bitmapHeight = mBitmap.getWidth();
		}

		return bitmapHeight;
	}

	/**
	 * 스케일을 반환
	 */
	public float getScale() {
		return mBaseScale * mGestureScale;
	}

	/**
	 * X 위치를 반환
	 */
	public int getXPos() {
		return (int) mDx;
	}

	/**
	 * Y 위치를 반환
	 */
	public int getYPos() {
		return (int) mDy;
	}

	public void drawCanvas(Canvas canvas) {
		synchronized (this) {
			float scale = mBaseScale * mGestureScale;
			// Source window in image pixels covering the whole canvas at the current scale.
			Rect src = new Rect((int) mDx, (int) mDy,
					(int) (mDx + canvas.getWidth() / scale), (int) (mDy + canvas
							.getHeight() / scale));
			Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

			drawBitmap(canvas, src, dst);
		}
	}

	// / Rect src의 실제경계범위 밖에 해당하는 Rect dst를 Clipping하고 Rect src의 부족한 _x 만큼
	// Rect dst를 확대해서 Rect src비율에
	// 맞도록 Rect dst 사이즈 재조정
	public void drawCanvas(Canvas canvas, Rect src, Rect dst) {
		synchronized (this) {
			float scale = mBaseScale * mGestureScale;
			// src is in canvas pixels and is converted to image pixels here.
			Rect imageSrcRect = new Rect(
					(int) (mDx + src.left / scale),
					(int) (mDy + src.top / scale),
					(int) (mDx + src.right / scale),
					(int) (mDy + src.bottom / scale));
			Rect imageDstRect = new Rect(dst);

			// Fills the canvas with black so areas clipped off below stay black.
			canvas.drawRGB(0, 0, 0); // 영역 초기화

			// Parts of the source outside the image are cut off and dst shrinks by the same share:
			// with a source left of -50, width 200 and a dst of width 400 at 0, v is 0.25 and
			// dst.left becomes 100.
			if (imageSrcRect.left < 0) {
				float v = (float) (-imageSrcRect.left) / (float) imageSrcRect.width();
				imageDstRect.left = (int) (imageDstRect.width() * v);
				imageSrcRect.left = 0;
			}

			if (imageSrcRect.top < 0) {
				float v = (float) (-imageSrcRect.top) / (float) imageSrcRect.height();
				imageDstRect.top = (int) (imageDstRect.height() * v);
				imageSrcRect.top = 0;
			}

			if (getRotateWidth() < imageSrcRect.right) {
				float v = (float) (imageSrcRect.right - getRotateWidth()) / (float) imageSrcRect.width();
				imageDstRect.right = (int) (imageDstRect.right - imageDstRect.width() * v);
				imageSrcRect.right = getRotateWidth();
			}

			if (getRotateHeight() < imageSrcRect.bottom) {
				float v = (float) (imageSrcRect.bottom - getRotateHeight()) / (float) imageSrcRect.height();
				imageDstRect.bottom = (int) (imageDstRect.bottom - imageDstRect.height() * v);
				imageSrcRect.bottom = getRotateHeight();
			}

			drawBitmap(canvas, imageSrcRect, imageDstRect);
		}
	}

	// 비트맵이 회전되었을 경우 사용겨되는 matrix transfomation이 고려된 메소드
	private void drawBitmap(Canvas canvas, Rect src, Rect dst) {
		Matrix matrix = new Matrix();

		RectF dstRect = new RectF(dst);
		RectF srcRect = new RectF(src);

		// Each case places the rotated bitmap in the box from (0,0) to (getRotateWidth(),
		// getRotateHeight()); for 90 degrees a point (x, y) ends up at (height - y, x).
		switch (mImageRotationDegree) {
		case 90:
			matrix.postTranslate(mBitmap.getHeight(), 0);
			matrix.postRotate(mImageRotationDegree, mBitmap.getHeight(), 0);
			break;

		case 180:
			matrix.postTranslate(-mBitmap.getWidth(), -mBitmap.getHeight());
			matrix.postRotate(mImageRotationDegree, 0, 0);
			break;

		case 270:
			matrix.postTranslate(-mBitmap.getWidth(), 0);
			matrix.postRotate(mImageRotationDegree, 0, 0);
			break;
		}

		// The remaining steps map src onto dst: shift the src origin to zero, scale by the
		// dst-to-src size ratio, then offset by the clip origin and dst's top-left.
		matrix.postTranslate(-src.left, -src.top);

		float wr = dstRect.width() / srcRect.width();
		float hr = dstRect.height() / srcRect.height();
		matrix.postScale(wr, hr);

		matrix.postTranslate(canvas.getClipBounds().left,
				canvas.getClipBounds().top);

		matrix.postTranslate(dst.left, dst.top);

		canvas.drawBitmap(mBitmap, matrix, null);
	}
	
	public NGestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener(this);
	}

	
	private class GestureListener implements NGestureDetector.OnGestureListener {
		ImageCanvasDrawer mOwner;
		
		public GestureListener(ImageCanvasDrawer owner) {
			mOwner = owner;
		}
		
		@Override
		public boolean onGestureBegin(float x, float y) {
			synchronized (mOwner) {
				float scale = mBaseScale * mGestureScale;
				mCanvasFocusX = x;
				mCanvasFocusY = y;
				// Records the image point under the finger so onGesture can keep it there.
				mOwner.mFocusX = mDx + x / scale;
				mOwner.mFocusY = mDy + y / scale;
				return true;
			}
		}
		
		@Override
		public void onGestureEnd() {
			
		}

		@Override
		public boolean onGesture(float dx, float dy, float scale,
				float rotation) {
			synchronized (mOwner) {
				// Zoom only changes when already zoomed in or when the step zooms in, and it is
				// clamped at 1: from 1.2, a step of 0.5 gives 0.6, which becomes 1, and from 1 a
				// step of 0.9 changes nothing.
				if (1 < mGestureScale || 1 < scale) {
					mGestureScale *= scale;
					if (mGestureScale < 1)
						mGestureScale = 1;
				}

				mCanvasFocusX += dx;
				mCanvasFocusY += dy;

				float s = mBaseScale * mGestureScale;
				// Solves for the offset that keeps the focus image point under the moved canvas
				// focus.
				mOwner.mDx = mOwner.mFocusX - mCanvasFocusX / s;
				mOwner.mDy = mOwner.mFocusY - mCanvasFocusY / s;

				// Right and bottom are clamped before left and top, so when the view is larger
				// than the bounds the left and top edges win.
				if (mBound.right < mOwner.mDx + mCanvasWidth / s) {
					mOwner.mDx = mBound.right - mCanvasWidth / s;
				}
				if (mBound.bottom < mOwner.mDy + mCanvasHeight / s) {
					mOwner.mDy = mBound.bottom - mCanvasHeight / s;
				}
				if (mOwner.mDx < mBound.left) {
					mOwner.mDx = mBound.left;
				}
				if (mOwner.mDy < mBound.top) {
					mOwner.mDy = mBound.top;
				}

				return true;
			}
		}
	}
}
