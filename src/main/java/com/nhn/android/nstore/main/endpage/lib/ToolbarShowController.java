/*
 * Slides a header and footer view in and out with TranslateAnimations and settles their final
 * visibility. Requests arrive as messages on an inner Handler: SHOW, HIDE and READY start the
 * animations, the animation listeners post START and END messages back, and each END runs
 * setEndingState, which sets visibility and returns both state fields to WAIT. initListener or
 * initAnimation must run first, since views and animations stay null until then and the process
 * methods skip null views.
 */
package com.nhn.android.nstore.main.endpage.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import com.nhn.android.nstore.main.AppEndPage;

public class ToolbarShowController {

	public static final int STATE_WAIT = 0;

	public static final int STATE_SHOWING_HEADER = 1;

	public static final int STATE_HIDING_HEADER = 2;

	public static final int STATE_SHOWING_FOOTER = 3;

	public static final int STATE_HIDING_FOOTER = 4;

	/**
	 * Equals STATE_SHOWING_FOOTER (3); mToolbarVisible only moves from this to STATE_READY.
	 */
	public static final int STATE_INIT = 3;

	public static final int STATE_HIDDEN = 5;

	public static final int STATE_READY = 6;

	/**
	 * Equals STATE_HIDING_FOOTER (4); mHeadHidden and mFootHidden hold this or STATE_HIDDEN.
	 */
	public static final int STATE_SHOWN = 4;

	// ToolbarShowHandler에서 처리하는 메시지 코드
	protected static final int STATE_LISTENER_CALLBACK_ANIM_START = 1;

	protected static final int STATE_LISTENER_CALLBACK_ANIM_END = 2;

	/**
	 * SHOW, HIDE and READY are the what codes callers post; ANIM_START and ANIM_END come from the
	 * animation listeners, with the sender type in arg1.
	 */
	public static final int STATE_LISTENER_SHOW = 3;

	public static final int STATE_LISTENER_HIDE = 4;

	public static final int STATE_LISTENER_TOUCH_EVENT = 6;

	public static final int STATE_LISTENER_READY = 7;

	public static final int STATE_LISTENER_AUTOHIDE_HEADER = 8;

	public static final int SENDER_TYPE_NONE = 0;

	public static final int SENDER_TYPE_HEADER = 1;

	public static final int SENDER_TYPE_FOOTER = 2;

	public static final int TOUCH_EVENT_TYPE_DOWN = 1;

	public static final int TOUCH_EVENT_TYPE_UP = 2;

	public static int TOOLBAR_HEADER_INVISIBLE = 1;

	public static int TOOLBAR_HEADER_FIX = 2;

	public static int TOOLBAR_FOOTER_INVISIBLE = 4;

	public static int TOOLBAR_FOOTER_FIX = 8;

	/**
	 * SHOW and HIDE also travel as arg2 of END messages to say which animation finished; RESET
	 * becomes mPendingAction through a READY message.
	 */
	public static int PENDING_ACTION_RESET_TOOLBAR = 4;

	public static int PENDING_ACTION_SHOW_TOOLBAR = 5;

	public static int PENDING_ACTION_HIDE_TOOLBAR = 6;

	public static int PENDING_ACTION_READY_TOOLBAR = 7;

	public static int PENDING_ACTION_ATTACH_HEADER = 8;

	/**
	 * Holds WAIT or the last START/END message code for the header; setEndingState puts it back to
	 * WAIT.
	 */
	protected int mHeadState = STATE_WAIT;

	protected int mFootState = STATE_WAIT;

	/**
	 * Set when a show or hide animation starts, not when it ends; isHeaderShowed reads it.
	 */
	protected int mHeadHidden = STATE_SHOWN;

	protected int mFootHidden = STATE_SHOWN;

	protected int mToolbarAnimationFix = 0;

	protected ViewGroup mHeaderBackgroundView = null;

	protected View mHeader = null;

	protected View mFooter = null;

	protected WebView mWebView = null;

	protected Animation mShowHeaderAnim = null;

	protected Animation mHideHeaderAnim = null;

	protected Animation mShowFooterAnim = null;

	protected Animation mHideFooterAnim = null;

	/**
	 * Either 0 or PENDING_ACTION_RESET_TOOLBAR; a reset applies to one ending only, then clears.
	 */
	protected int mPendingAction = 0;

	protected Context context = null;

	protected boolean mTouchEventDown = false;
	
	/**
	 * Moves from STATE_INIT to STATE_READY once, on a READY message with arg2 0 while
	 * mTouchEventDown is set.
	 */
	protected int mToolbarVisible = STATE_INIT;

	protected boolean mToolbarFooterFixAlways = false;

	protected View mBackButton = null;

	protected View mGoTopButton = null;

	private AppEndPage mAppEndPage;

	/**
	 * Header show: reports START, and on end lays the header at the top and posts END with arg2
	 * SHOW.
	 */
	protected Animation.AnimationListener mShowHeaderAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_START, SENDER_TYPE_HEADER,
					0).sendToTarget();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Turns on fill-after for this animation; clearAnimation in the set and reset methods
			// later removes the animation from the view.
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			mHeader.layout(0, 0, mHeader.getWidth(), mHeader.getHeight());
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_END, SENDER_TYPE_HEADER,
					PENDING_ACTION_SHOW_TOOLBAR).sendToTarget();
		}
	};

	protected Animation.AnimationListener mShowFooterAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_START, SENDER_TYPE_FOOTER, 0)
					.sendToTarget();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_END, SENDER_TYPE_FOOTER,
					PENDING_ACTION_SHOW_TOOLBAR).sendToTarget();
		}

	};

	protected Animation.AnimationListener mHideHeaderAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_START, SENDER_TYPE_HEADER,
					0).sendToTarget();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			// Places the header's bounds one header height above the top so it sits off screen
			// after hiding.
			mHeader.layout(0, -mHeader.getHeight(), mHeader.getWidth(), 0);
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_END, SENDER_TYPE_HEADER,
					PENDING_ACTION_HIDE_TOOLBAR).sendToTarget();
		}

	};

	protected Animation.AnimationListener mHideFooterAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_START, SENDER_TYPE_FOOTER, 0)
					.sendToTarget();
			// The footer is made GONE as soon as its hide animation starts, while the header waits
			// for its ending.
			if (mFooter != null)
				mFooter.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			android.os.Message.obtain(mToolbarShowListener, STATE_LISTENER_CALLBACK_ANIM_END, SENDER_TYPE_FOOTER,
					PENDING_ACTION_HIDE_TOOLBAR).sendToTarget();
		}

	};

	/**
	 * The Handler all messages go to; it is built in the constructor because the animation
	 * listeners post to it.
	 */
	protected Handler mToolbarShowListener = null;

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so build the controller
	 * on a thread that has one, such as the main thread.
	 */
	public ToolbarShowController(AppEndPage appEndPage) {
		mAppEndPage = appEndPage;

		mToolbarShowListener = new ToolbarShowHandler();
	}
	
	public Handler getControlHandler() {
		return mToolbarShowListener;
	}

	public void setToolbarVisibleOption(int option) {
		mToolbarAnimationFix = option;
	}

	/**
	 * Settles one finished animation: type is the sender, pendingAction the stored mPendingAction,
	 * hidden the END message's arg2 (SHOW 5 or HIDE 6). A pending reset uses the reset methods and
	 * is cleared, so when header and footer both end, only the first ending uses reset. Both state
	 * fields return to WAIT on every call.
	 */
	public void setEndingState(int type, int pendingAction, int hidden) {
		if (pendingAction == PENDING_ACTION_RESET_TOOLBAR) {
			// STATE_HIDING_HEADER is 2, the same as STATE_LISTENER_CALLBACK_ANIM_END that the
			// handler stores for a header end, so any finished header animation matches here.
			if (type == SENDER_TYPE_HEADER && mHeadState == STATE_HIDING_HEADER) {
				if (hidden == PENDING_ACTION_SHOW_TOOLBAR) {
					resetToolbarHeader(true);
				} else if (hidden == PENDING_ACTION_HIDE_TOOLBAR) {
					resetToolbarHeader(false);
				}
			} else if (type == SENDER_TYPE_FOOTER && mFootState == STATE_LISTENER_CALLBACK_ANIM_END) {
				if (hidden == PENDING_ACTION_SHOW_TOOLBAR) {
					resetToolbarFooter(true);
				} else if (hidden == PENDING_ACTION_HIDE_TOOLBAR) {
					resetToolbarFooter(false);
				}
			}
			mPendingAction = 0;
		} else {
			if (type == SENDER_TYPE_HEADER && mHeadState == STATE_HIDING_HEADER) {
				if (hidden == PENDING_ACTION_SHOW_TOOLBAR) {
					setToolbarHeader(true);
				} else if (hidden == PENDING_ACTION_HIDE_TOOLBAR) {
					setToolbarHeader(false);
				}
			} else if (type == SENDER_TYPE_FOOTER && mFootState == STATE_LISTENER_CALLBACK_ANIM_END) {
				if (hidden == PENDING_ACTION_SHOW_TOOLBAR) {
					setToolbarFooter(true);
				} else if (hidden == PENDING_ACTION_HIDE_TOOLBAR) {
					setToolbarFooter(false);
				}
			}
		}

		mHeadState = STATE_WAIT;
		mFootState = STATE_WAIT;
	}

	/**
	 * clearAnimation drops the finished animation so only the visibility decides what shows.
	 */
	protected void setToolbarHeader(boolean isShown) {
		if (isShown) {
			if (mHeader != null) {
				mHeader.setVisibility(View.VISIBLE);
				mHeader.clearAnimation();
			}
		} else {
			if (mHeader != null) {
				mHeader.setVisibility(View.GONE);
				mHeader.clearAnimation();
			}
		}
	}

	protected void setToolbarFooter(boolean isShown) {
		if (isShown) {
			if (mFooter != null) {
				mFooter.setVisibility(View.VISIBLE);
				mFooter.clearAnimation();
			}
			if (mFooter != null) {
				mFooter.setVisibility(View.VISIBLE);
				mFooter.clearAnimation();
			}
		} else {
			if (mFooter != null) {
				mFooter.setVisibility(View.GONE);
				mFooter.clearAnimation();
			}
		}
	}

	/**
	 * Keeps the previous view when header or footer is null. Each animation lasts 300 ms and moves
	 * along Y by the view's own height: e.g. a 150px header shows by sliding from -150 to 0 and
	 * hides from 0 to -150; the footer uses +1 instead of -1.
	 */
	public void initAnimation(Context context, View header, View footer, WebView webview) {
		this.context = context;
		if (header != null) {
			mHeader = header;
			mHeader.clearAnimation();
		}
		if (footer != null) {
			mFooter = footer;
			mFooter.clearAnimation();
		}

		mWebView = webview;
		mShowHeaderAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		mShowHeaderAnim.setDuration(300);
		mShowHeaderAnim.setAnimationListener(mShowHeaderAnimListener);
		mShowFooterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		mShowFooterAnim.setDuration(300);
		mShowFooterAnim.setAnimationListener(mShowFooterAnimListener);
		mHideHeaderAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		mHideHeaderAnim.setDuration(300);
		mHideHeaderAnim.setAnimationListener(mHideHeaderAnimListener);
		mHideFooterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		mHideFooterAnim.setDuration(300);
		mHideFooterAnim.setAnimationListener(mHideFooterAnimListener);
	}

	/**
	 * Unlike setToolbarHeader, showing here only clears the animation and leaves visibility as it
	 * is.
	 */
	protected void resetToolbarHeader(boolean isShow) {
		if (isShow) {
			if (mHeader != null)
				mHeader.clearAnimation();
		} else {
			if (mHeader != null) {
				mHeader.setVisibility(View.GONE);
				mHeader.clearAnimation();
			}
		}
	}

	protected void resetToolbarFooter(boolean isShow) {
		if (isShow) {
			if (mFooter != null) {
				mFooter.setVisibility(View.VISIBLE);
				mFooter.clearAnimation();
			}
		} else {
			if (mFooter != null) {
				mFooter.setVisibility(View.GONE);
				mFooter.clearAnimation();
			}
		}
	}

	/**
	 * Reflects the last started animation, so it turns false as soon as hiding begins.
	 */
	public boolean isHeaderShowed() {
		return (STATE_SHOWN == mHeadHidden);
	}

	/**
	 * Makes each view VISIBLE before starting its slide-in so the animation is drawn.
	 */
	public synchronized void processShowToolbar() {
		if (mHeader != null) {
			mHeader.setVisibility(View.VISIBLE);
			mHeader.clearAnimation();
			mHeader.startAnimation(mShowHeaderAnim);
			mHeadHidden = STATE_SHOWN;
		}
		if (mFooter != null) {
			mFooter.setVisibility(View.VISIBLE);
			mFooter.clearAnimation();
			mFooter.startAnimation(mShowFooterAnim);
			mFootHidden = STATE_SHOWN;
		}
	}

	/**
	 * Same as processShowToolbar but does nothing when no WebView was given to initAnimation.
	 */
	public synchronized void processReadyToolbar() {
		if (mWebView != null) {
			if (mHeader != null) {
				mHeader.setVisibility(View.VISIBLE);
				mHeader.clearAnimation();
				mHeader.startAnimation(mShowHeaderAnim);
				mHeadHidden = STATE_SHOWN;
			}
			if (mFooter != null) {
				mFooter.setVisibility(View.VISIBLE);
				mFooter.clearAnimation();
				mFooter.startAnimation(mShowFooterAnim);
				mFootHidden = STATE_SHOWN;
			}
		}
	}

	public void processHideToolbar() {
		if (mHeader != null) {
			mHeader.clearAnimation();
			mHeader.startAnimation(mHideHeaderAnim);
			mHeadHidden = STATE_HIDDEN;
		}
		if (mFooter != null) {
			mFooter.clearAnimation();
			// The footer is forced VISIBLE so the hide animation can start; its listener then sets
			// it GONE.
			mFooter.setVisibility(View.VISIBLE);
			mFooter.startAnimation(mHideFooterAnim);
			mFootHidden = STATE_HIDDEN;
		}
	}

	/**
	 * Posts a SHOW message only when the header is GONE and the footer is GONE or INVISIBLE; an
	 * INVISIBLE header does not qualify.
	 */
	public void showTabBar() {
		if (mHeader != null && mHeader.getVisibility() == View.GONE) {
			if (mFooter != null && (mFooter.getVisibility() == View.GONE || mFooter.getVisibility() == View.INVISIBLE)) {
				showToolbar();
			}
		}
	}

	public void hideTabBar() {
		if (mHeader != null && mHeader.getVisibility() == View.VISIBLE) {
			if (mFooter != null && mFooter.getVisibility() == View.VISIBLE) {
				hideToolbar();
			}
		}
	}

	protected void showToolbar() {
		try {
			android.os.Message.obtain(getControlHandler(), STATE_LISTENER_SHOW).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideToolbar() {
		android.os.Message.obtain(getControlHandler(), STATE_LISTENER_HIDE).sendToTarget();
	}
	
	/**
	 * Uses the page's Activity as Context; when the page or its Activity is null, or setup throws,
	 * the fields stay as they were.
	 */
	public void initListener(View header, View footer, WebView webview) {
		try {
			if (mAppEndPage != null && mAppEndPage.getActivity() != null) {
				initAnimation(mAppEndPage.getActivity(), header, footer, webview);
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * arg1 carries the sender type; arg2 carries a pending action or, for END messages, which
	 * animation finished.
	 */
	private final class ToolbarShowHandler extends Handler {
		private ToolbarShowHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			int senderCode = msg.arg1;
			switch (msg.what) {
				case STATE_LISTENER_HIDE :
					processHideToolbar();
					break;

				case STATE_LISTENER_SHOW :
					processShowToolbar();
					break;

				case STATE_LISTENER_READY :
					// A RESET in arg2 is stored and applied at the next ending;
					// processReadyToolbar runs in every case.
					if (msg.arg2 == PENDING_ACTION_RESET_TOOLBAR) {
						mPendingAction = msg.arg2;
					} else if (msg.arg2 == 0 && mTouchEventDown && mToolbarVisible == STATE_INIT) {
						mToolbarVisible = STATE_READY;
					}
					processReadyToolbar();
					break;

				// E.g. a header hide ends with arg1 1 and arg2 6: mHeadState becomes 2,
				// setEndingState(1, 0, 6) matches the header branch, and setToolbarHeader(false)
				// makes it GONE.
				case STATE_LISTENER_CALLBACK_ANIM_END :
					if (senderCode == SENDER_TYPE_HEADER) {
						mHeadState = STATE_LISTENER_CALLBACK_ANIM_END;
					} else if (senderCode == SENDER_TYPE_FOOTER) {
						mFootState = STATE_LISTENER_CALLBACK_ANIM_END;
					}

					setEndingState(senderCode, mPendingAction, msg.arg2);
					break;

				case STATE_LISTENER_CALLBACK_ANIM_START :
					if (senderCode == SENDER_TYPE_HEADER) {
						mHeadState = STATE_LISTENER_CALLBACK_ANIM_START;
					} else if (senderCode == SENDER_TYPE_FOOTER) {
						mFootState = STATE_LISTENER_CALLBACK_ANIM_START;
					}
					break;
			}
			super.handleMessage(msg);
		}
	}

}
