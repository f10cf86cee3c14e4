package com.nhn.android.search.ui.main.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;

/**
 * SliderPanelWidget에서 사용되는 스크롤영역  
 * - glass영역:SliderPanelWidget에서 슬라이드영역이 활성화 되었을 경우 사용자의 터치를 전달하지 않고 onFocus이벤트를 발생 시키기 위한 고안된 영역
 * - border영역:SliderPanelWidget에서 사용되는 border 영역을 지정. - Handle영역으로 페이지 slide 기능을 위함
 *
 */
public class BouncePanelView extends FrameLayout implements IBounceScrollView {
	
	// 검색바 높이
	public static final int SEARCH_BAR_HEIGHT = ScreenInfo.dp2px(56);

	// Base View
	public FrameLayout 	mBaseView = null;
	public LinearLayout	mRootView = null;
	// Main Container View
	public RelativeLayout 	mBodyView = null;
	// Border View
	public FrameLayout 	mBounceArea = null;
	// Glass Panel
	public FrameLayout		mGlassPanel = null;
	OnClickListener			mGlassPanelClickListener = null;
	// 사용되는 Web View
	View		mWebView = null;
	// 터치 이벤트를 막기 위한 flag
	boolean		mBlockTouchEvent = false;
	// 터치 이벤트 전달을 위한 listerner
	OnTouchListener			mDispatchTouchListener = null;
	
	public BouncePanelView(Context context) {
		super(context);
		init(context);
	}
	
	public BouncePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BouncePanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Stacks the gray band, SEARCH_BAR_HEIGHT tall, above mBodyView in a vertical layout inside
	 * mBaseView. The glass panel is added after mRootView with a fixed 2000 px height, so it is
	 * drawn above the whole stack.
	 */
	void init(Context context) {
		
		mBaseView = new FrameLayout(context);
		mRootView = new LinearLayout(context);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		
		mBounceArea = new FrameLayout(context);
		mBounceArea.setBackgroundColor(0xffcccccc);
		mRootView.addView(mBounceArea,LayoutParams.FILL_PARENT,SEARCH_BAR_HEIGHT);

		mBodyView = new RelativeLayout(context);
		mRootView.addView(mBodyView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		mBaseView.addView(mRootView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		// 반투명 패널생성
		mGlassPanel = new FrameLayout(getContext());
		mGlassPanel.setBackgroundColor(getResources().getColor(R.color.slider_glasspanel_color));
		// 초기 Visibility GONE
		mGlassPanel.setVisibility(View.GONE);
		// 전체 스크린에 적용될 수 있도록 크기를 지정
		mBaseView.addView(mGlassPanel,LayoutParams.FILL_PARENT,2000);
		//
		addView(mBaseView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		setFadingEdgeLength(0);
		invalidate();
	}

	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#setIntialPosition()
	 */
	@Override
	public void setIntialPosition() {
		//
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBounceArea.getLayoutParams();
		// Puts the band back to its initial height; mRootView must relayout for the change to
		// show.
		lp.height = SEARCH_BAR_HEIGHT;
		mRootView.requestLayout();
		//
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#setGlassPanelClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setGlassPanelClickListener(OnClickListener listener) {
		mGlassPanelClickListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#addContentView(android.view.View)
	 */
	@Override
	public void addContentView(View content) {
		mBodyView.addView(content,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.search.ui.main.widget.IBounceScrollView#removeContentView(android.view.View)
	 */
	@Override
	public void removeContentView(View content) {
		// 전달된 view를 삭제
		mBodyView.removeView(content);
	}
	
	void fadeIn() {
		// The fade ends at 0.92 alpha rather than full opacity.
		AlphaAnimation animation = new AlphaAnimation(0.0f, 0.92f);
		animation.setDuration(FADEIN_DURATION);
		mGlassPanel.startAnimation(animation);
		
	}
	
	void fadeOut() {
		AlphaAnimation animation = new AlphaAnimation(0.92f, 0.0f);  
		animation.setDuration(FADEOUT_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) { 
				// The panel is hidden only once the fade ends, so it stays visible while fading.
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
		// From here every touch is swallowed until hideGlassPanel. The click listener must be set
		// first, because a release inside the panel calls it without a null check.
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
		// While blocked, nothing reaches the children. Only an ACTION_UP inside the panel's hit
		// rect fires the click listener, and every event returns true.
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
		// The listener sees each unblocked event; its return value is ignored, and the event still
		// goes to the children.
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
		// Here offset becomes the band height itself, not an addition to SEARCH_BAR_HEIGHT.
		// mWebView, when one is added, is scrolled back to the top.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBounceArea.getLayoutParams();
		lp.height = offset;
		if (mWebView != null)
			mWebView.scrollTo(0, 0);
		mRootView.requestLayout();
	}  
	

	/**
	 * Web View용 ScrollView
	 */
	@Override
	public void addWebView(View targetView) {
		// This is the view setTopMaigin scrolls back to the top.
		mBodyView.addView(targetView,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		//
		mWebView = targetView;
	}

	@Override
	public void removeWebView(View targetView) {
		mBodyView.removeView(targetView);
		//
		if (mWebView == targetView)
			mWebView = null;
	}
}
