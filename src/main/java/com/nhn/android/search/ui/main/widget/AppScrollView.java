/*
 * Frame layout that can stop all touch input to its children: after allowScroll(false),
 * dispatchTouchEvent consumes every event and hands it only to mTouchEvent.
 */
package com.nhn.android.search.ui.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 스크롤 허용여부 check용 View 
 *
 *
 */
public class AppScrollView extends FrameLayout {

	public boolean mEnableScroll = true;
	public OnInterceptTouchEventListener mTouchEvent = null;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!mEnableScroll) {
			if(mTouchEvent != null){
				mTouchEvent.onTouchEvent(ev);
			}
			// Returning true without calling super keeps children from seeing the event; the
			// listener's own return value is ignored.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public AppScrollView(Context context) {
		super(context);
	}

	public AppScrollView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public void allowScroll(boolean allow) {
		mEnableScroll = allow;
	}
	
	public interface OnInterceptTouchEventListener {
		public boolean onTouchEvent(MotionEvent ev);
	}
}
