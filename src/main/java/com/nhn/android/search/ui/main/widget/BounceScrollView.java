/*
 * Scroll view whose single child, mBaseView, stacks three things: a grey band of search-bar height
 * at the top, one target view held below the band by a top margin, and a translucent glass panel
 * over both. A view must be added through addWebView or addContentView before setIntialPosition or
 * setTopMaigin, which read mTargeView's layout params. Only addWebView attaches the glass panel.
 * showGlassPanel makes dispatchTouchEvent swallow all input and turn a release inside the panel
 * into a click, until hideGlassPanel is called.
 */
package com.nhn.android.search.ui.main.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;

/**
 * SliderPanelWidget에서 사용되는 스크롤영역  
 * - glass영역:SliderPanelWidget에서 슬라이드영역이 활성화 되었을 경우 사용자의 터치를 전달하지 않고 onFocus이벤트를 발생 시키기 위한 고안된 영역
 * - border영역:SliderPanelWidget에서 사용되는 border 영역을 지정. - Handle영역으로 페이지 slide 기능을 위함
 *
 */
public class BounceScrollView extends ScrollView implements IBounceScrollView {
	
	// 검색바 높이
	public static final int SEARCH_BAR_HEIGHT = ScreenInfo.dp2px(56);

	// Base View
	public FrameLayout 	mBaseView = null;
	
	// Border View
	public FrameLayout 	mBounceArea = null;
	// Glass Panel
	public FrameLayout		mGlassPanel = null;
	/**
	 * Kept separately from the panel's own listener because dispatchTouchEvent calls it directly
	 * while touches are blocked.
	 */
	OnClickListener			mGlassPanelClickListener = null;
	// 사용되는 Web View
	View		mTargeView = null;
	// 터치 이벤트를 막기 위한 flag
	boolean		mBlockTouchEvent = false;
	// 터치 이벤트 전달을 위한 listerner
	OnTouchListener			mDispatchTouchListener = null;
	
	public BounceScrollView(Context context) {
		super(context);
		init(context);
	}
	
	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Builds only the band and the panel; the panel stays GONE and unattached until addWebView.
	 */
	void init(Context context) {
		//
		mBaseView = new FrameLayout(context);
		mBounceArea = new FrameLayout(context);
		mBounceArea.setBackgroundColor(0xffcccccc);
		mBaseView.addView(mBounceArea,LayoutParams.FILL_PARENT,SEARCH_BAR_HEIGHT);
		
		// 반투명 패널생성
		mGlassPanel = new FrameLayout(getContext());
		mGlassPanel.setBackgroundColor(getResources().getColor(R.color.slider_glasspanel_color));
		// 초기 Visibility GONE
		mGlassPanel.setVisibility(View.GONE);
		//
		addView(mBaseView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		//
		setFadingEdgeLength(0);
		invalidate();
	}

	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#setIntialPosition()
	 */
	@Override
	public void setIntialPosition() {
		//
		FrameLayout.LayoutParams lp0 = (FrameLayout.LayoutParams) mBounceArea.getLayoutParams();
		lp0.height = SEARCH_BAR_HEIGHT;
		//
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTargeView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.topMargin = SEARCH_BAR_HEIGHT;
		mBaseView.requestLayout();
		//
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#setGlassPanelClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setGlassPanelClickListener(OnClickListener listener) {
		// Registered in both places: while touches are blocked, dispatchTouchEvent returns before
		// super, so the panel never receives events and only the stored field fires.
		mGlassPanel.setOnClickListener(listener);
		mGlassPanelClickListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#addContentView(android.view.View)
	 */
	@Override
	public void addContentView(View content) {
		// Content gets no top margin here and overlaps the band until setIntialPosition or
		// setTopMaigin sets one.
		mBaseView.addView(content,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		//
		mTargeView = content;
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#removeContentView(android.view.View)
	 */
	@Override
	public void removeContentView(View content) {
		// 전달된 view를 삭제
		mBaseView.removeView(content);
		// Cleared regardless of which view was passed, so setIntialPosition and setTopMaigin need
		// a view added again first.
		mTargeView = null;
	}
	
	void fadeIn() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(FADEIN_DURATION);
		mGlassPanel.startAnimation(animation);
		
	}
	
	/**
	 * Only visibility is reset at the end; mBlockTouchEvent is unchanged, so touches stay blocked
	 * until hideGlassPanel.
	 */
	void fadeOut() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);  
		animation.setDuration(FADEOUT_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) { 
				mGlassPanel.setVisibility(View.GONE);
			}
		});
		mGlassPanel.startAnimation(animation);
	}
	
	
	/*
	 * 반투명 패널 표시
	 * GlassPanel visibility
	 * dispatch touch event
	 */
	public void showGlassPanel() {
		mGlassPanel.setVisibility(View.VISIBLE);
		mBlockTouchEvent = true;
		mGlassPanel.setClickable(true);
		requestLayout();
	}
	
	/*
	 * 반투명 패널 감추기
	 */
	public void hideGlassPanel() {
		mBlockTouchEvent = false;
		mGlassPanel.setVisibility(View.GONE);
	} 

	public View getGlassPanel() {
		return mGlassPanel;
	}
	
	@Override
	public void setDisptchTouchListener(OnTouchListener listener) {
		mDispatchTouchListener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While blocked, every event is consumed; only an ACTION_UP inside the panel's hit rect
		// fires the listener, which must be set by then.
		if(mBlockTouchEvent) {
			Rect r = new Rect();
			mGlassPanel.getHitRect(r);
			if(ev.getAction() == MotionEvent.ACTION_UP) {
				if(r.contains((int)ev.getX(), (int)ev.getY()))
					mGlassPanelClickListener.onClick(mGlassPanel);
				return true;
			} else {
				return true;
			} 
		}
		// Outside blocking, the listener only observes each event; its result does not stop normal
		// scrolling through super.
		if(mDispatchTouchListener != null) {
			mDispatchTouchListener.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	
	/**
	 * 위치지정을 위해 regional 작업이 필요한 경우
	 * @param offset
	 */
	@Override
	public void setTopMaigin(int offset) 
	{
		// The band keeps its height and only the target moves: if SEARCH_BAR_HEIGHT is 168 px,
		// offset 40 puts the target's top at 208 px, leaving a 40 px gap below the band.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTargeView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.topMargin = SEARCH_BAR_HEIGHT + offset;
 
		mBaseView.requestLayout();
	}
	

	/**
	 * Web View용 ScrollView
	 */
	@Override
	public void addWebView(View targetView) {
		mBaseView.addView(targetView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		//
		mTargeView = targetView;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTargeView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.topMargin = SEARCH_BAR_HEIGHT;
	
		// The panel is detached first so that a later call can attach it again above the new
		// target view.
		mBaseView.removeView(mGlassPanel);
		// Added last, the panel draws over the band and the target, at full width and a fixed 2000
		// px height.
		mBaseView.addView(mGlassPanel,LayoutParams.FILL_PARENT,2000);
		
	}

	@Override
	public void removeWebView(View targetView) {
		mBaseView.removeView(targetView);
		//
		mTargeView = null;
	}
}
