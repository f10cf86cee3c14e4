/*
 * Web view whose first child holds a header that scrolls at a slower rate than the page content.
 * On the first measure pass it finds header_layout inside that child and wraps the header's first
 * child in a parallax item. Each scroll then moves that item by the scroll position divided by
 * parallaxFactor and passes the position on to the registered callback.
 */
package com.nhn.android.nstore.main.endpage.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.nstore.main.endpage.lib.ObservableScrollable;
import com.nhn.android.nstore.main.endpage.lib.OnScrollChangedCallback;

public class PaddingTopWithHeaderWebView extends InAppBaseWebView implements ObservableScrollable  {

	private float parallaxFactor = 1.5f;
	private ParallaxedView parallaxedView = null;
	/**
	 * One-shot flag: onMeasure clears it after the first lookup, and addParallax(true) arms it
	 * again for the next measure.
	 */
	private boolean isParallax = true;
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public PaddingTopWithHeaderWebView(Context context) {
		super(context);
	}

	public PaddingTopWithHeaderWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaddingTopWithHeaderWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public boolean isParallax() {
		return isParallax;
	}

	public void addParallax(boolean isParallax) {
		this.isParallax = isParallax;
		
	}
	public void makeViewsParallax(){
		try 
		{
			if(getChildCount()>0 && getChildAt(0) instanceof ViewGroup){
				// If the header is missing or of another type, the exception is printed and
				// parallaxedView stays null, so scrolling runs without parallax.
				AppEndHeaderView viesHolders = (AppEndHeaderView) ((ViewGroup)getChildAt(0)).findViewById(R.id.header_layout);
				parallaxedView = new AppEndWebViewScrollViewItem(viesHolders.getChildAt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(isParallax()){
			makeViewsParallax();		
			isParallax = false;
		}
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		final float multiplier = parallaxFactor;
		if (parallaxedView != null) {
			// Example: a scroll to t = 300 with factor 1.5 gives an offset of 200.
			parallaxedView.setOffset(t / multiplier);
		}
		if (mOnScrollChangedCallback != null)
			mOnScrollChangedCallback.onScroll(l, t);
	}
	
	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return mOnScrollChangedCallback;
	}

	@Override
	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}
	
	private class AppEndWebViewScrollViewItem extends ParallaxedView {

		public AppEndWebViewScrollViewItem(View view) {
			super(view);
		}

		@Override
		protected void preTranslateICS(View v, float offset) {
			// offsetTopAndBottom moves by a delta, so the previous offset is subtracted to reach
			// an absolute position: going from 200 to 150 shifts the view by -50.
			v.offsetTopAndBottom(((int)offset) - lastOffset);
			lastOffset = (int) offset;
		}
	}
}
