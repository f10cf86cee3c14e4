package com.nhn.android.nstore.flick.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nhn.android.appstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 화면 옆에서 열리는 메뉴 드로어.
 * 
 * The drawer holds two containers: the content, which fills it, and the menu, which lies over the
 * content (Type.OVERLAY) and slides in from the left edge (Position.LEFT). How far the menu is open
 * is the offset in pixels, 0 when closed and the menu width when open. The menu opens and closes
 * by openMenu/closeMenu/toggleMenu with an animation, or by dragging when the touch mode allows
 * it; while it is open a tap on the content closes it. Looks are read from R.styleable.MenuDrawer
 * (theme attribute menuDrawerStyle): mdMenuSize, mdMenuBackground, mdContentBackground,
 * mdDropShadowEnabled, mdDropShadowSize, mdDropShadowColor, mdDropShadow, mdTouchBezelSize,
 * mdMaxAnimationDuration and mdDrawOverlay.
 */
public class MenuDrawer extends ViewGroup {

    /** 닫혀 있음 */
    public static final int STATE_CLOSED = 0;
    /** 닫히는 중 */
    public static final int STATE_CLOSING = 1;
    /** 끌고 있음 */
    public static final int STATE_DRAGGING = 2;
    /** 열리는 중 */
    public static final int STATE_OPENING = 4;
    /** 열려 있음 */
    public static final int STATE_OPEN = 8;

    /** 끌어서 열 수 없다. 열린 메뉴는 끌어서 닫을 수 있다. */
    public static final int TOUCH_MODE_NONE = 0;
    /** 화면 가장자리(mdTouchBezelSize)에서 끌어서 연다. */
    public static final int TOUCH_MODE_BEZEL = 1;
    /** 화면 어디서나 끌어서 연다. 내용이 그 방향으로 스크롤할 수 있으면 내용이 먼저다. */
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    /** attach: 드로어가 액티비티의 내용(android.R.id.content) 자리를 차지한다. */
    public static final int MENU_DRAG_CONTENT = 0;

    private static final int DEFAULT_ANIMATION_DURATION = 600;
    private static final int DEFAULT_DROP_SHADOW_DP = 6;
    private static final int DEFAULT_BEZEL_DP = 24;
    /** Menu width when mdMenuSize is not set, as a share of the drawer width. */
    private static final float DEFAULT_MENU_RATIO = 0.8f;
    /** Alpha of the dim over the content when the menu is fully open. */
    private static final int MAX_OVERLAY_ALPHA = 185;
    private static final int MIN_FLING_VELOCITY_DP = 400;

    /**
     * 메뉴가 펼쳐지는 방식.
     */
    public enum Type {
        /** 메뉴가 내용 위에 겹쳐서 열린다. */
        OVERLAY
    }

    public interface OnDrawerStateChangeListener {
        /**
         * @param oldState 이전 상태 (STATE_*)
         * @param newState 새 상태 (STATE_*)
         */
        void onDrawerStateChange(int oldState, int newState);

        /**
         * @param openRatio 열린 정도, 0(닫힘) ~ 1(열림)
         * @param offsetPixels 열린 폭(pixel)
         */
        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    /**
     * 메뉴에 들어 있는 뷰들이 받는 알림.
     */
    public interface OnMenuLayerEventListener {
        /** 메뉴가 열린 뒤 (notifyOnMenuCreate) */
        void onViewCreate();

        /** 메뉴를 갱신할 때 (notifyOnMenuRefresh) */
        void onRefresh();
    }

    public interface OnMenuOpenCloseChangeListener {
        /** 메뉴가 다 열렸다. getDrawerState()는 이미 STATE_OPEN이다. */
        void onDrawerOpened();

        /** 메뉴가 다 닫혔다. getDrawerState()는 이미 STATE_CLOSED이다. */
        void onDrawerClosed();
    }

    private final Type mType;
    private final Position mPosition;

    private final FrameLayout mMenuContainer;
    private final FrameLayout mContentContainer;

    private int mMenuSize;
    private int mMenuWidth = 0;
    private int mOffsetPixels = 0;
    private int mDrawerState = STATE_CLOSED;
    private int mTouchMode = TOUCH_MODE_BEZEL;

    private boolean mDropShadowEnabled;
    private int mDropShadowSize;
    private Drawable mDropShadowDrawable;
    private boolean mDrawOverlay;
    private final Paint mOverlayPaint = new Paint();
    private int mTouchBezelSize;
    private int mMaxAnimationDuration;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging = false;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionX;

    private OnDrawerStateChangeListener mOnDrawerStateChangeListener;
    private OnMenuOpenCloseChangeListener mOnMenuOpenCloseChangeListener;
    private final List<OnMenuLayerEventListener> mMenuLayerEventListeners = new ArrayList<OnMenuLayerEventListener>();

    private final Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            animationStep();
        }
    };

    /**
     * 드로어를 만들어 액티비티에 붙인다. 액티비티에 이미 넣은 뷰는 빠지므로, 내용은 setContentView로 드로어에
     * 넣는다.
     * 
     * @param activity 액티비티
     * @param type 메뉴 방식
     * @param position 메뉴 위치
     * @param dragMode MENU_DRAG_CONTENT
     * @return 붙인 드로어
     */
    public static MenuDrawer attach(Activity activity, Type type, Position position, int dragMode) {
        if (dragMode != MENU_DRAG_CONTENT) {
            throw new IllegalArgumentException("Unknown drag mode: " + dragMode);
        }

        MenuDrawer drawer = new MenuDrawer(activity, type, position);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.removeAllViews();
        content.addView(drawer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return drawer;
    }

    public MenuDrawer(Context context, Type type, Position position) {
        super(context);
        mType = type;
        mPosition = position;

        float density = getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(null, R.styleable.MenuDrawer, R.attr.menuDrawerStyle, 0);
        Drawable contentBackground = a.getDrawable(R.styleable.MenuDrawer_mdContentBackground);
        Drawable menuBackground = a.getDrawable(R.styleable.MenuDrawer_mdMenuBackground);
        mMenuSize = a.getDimensionPixelSize(R.styleable.MenuDrawer_mdMenuSize, -1);
        mDropShadowEnabled = a.getBoolean(R.styleable.MenuDrawer_mdDropShadowEnabled, true);
        mDropShadowSize = a.getDimensionPixelSize(R.styleable.MenuDrawer_mdDropShadowSize,
                (int) (DEFAULT_DROP_SHADOW_DP * density + 0.5f));
        int shadowColor = a.getColor(R.styleable.MenuDrawer_mdDropShadowColor, 0xFF000000);
        mDropShadowDrawable = a.getDrawable(R.styleable.MenuDrawer_mdDropShadow);
        mTouchBezelSize = a.getDimensionPixelSize(R.styleable.MenuDrawer_mdTouchBezelSize,
                (int) (DEFAULT_BEZEL_DP * density + 0.5f));
        mMaxAnimationDuration = a.getInt(R.styleable.MenuDrawer_mdMaxAnimationDuration, DEFAULT_ANIMATION_DURATION);
        mDrawOverlay = a.getBoolean(R.styleable.MenuDrawer_mdDrawOverlay, true);
        a.recycle();

        if (mDropShadowDrawable == null) {
            // The shadow fades from the colour (at 40% of its alpha) at the menu edge to nothing.
            int startColor = ((Color.alpha(shadowColor) * 2 / 5) << 24) | (shadowColor & 0x00FFFFFF);
            int endColor = shadowColor & 0x00FFFFFF;
            mDropShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] { startColor, endColor });
        }
        if (menuBackground == null) {
            menuBackground = new ColorDrawable(getResources().getColor(R.color.md__defaultBackground));
        }

        mOverlayPaint.setColor(Color.BLACK);

        mContentContainer = new FrameLayout(context);
        mContentContainer.setBackgroundDrawable(contentBackground);
        mMenuContainer = new FrameLayout(context);
        mMenuContainer.setBackgroundDrawable(menuBackground);
        mMenuContainer.setVisibility(View.INVISIBLE);

        // The menu is added last so it is drawn, and touched, above the content.
        super.addView(mContentContainer, -1, generateDefaultLayoutParams());
        super.addView(mMenuContainer, -1, generateDefaultLayoutParams());

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context, new SinusoidalInterpolator());
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 내용 뷰를 넣는다. 다른 부모에 들어 있던 뷰는 거기서 빼서 넣는다.
     */
    public void setContentView(View view) {
        detachFromParent(view);
        mContentContainer.removeAllViews();
        mContentContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * 메뉴 뷰를 넣는다.
     */
    public void setMenuView(View view) {
        detachFromParent(view);
        mMenuContainer.removeAllViews();
        mMenuContainer.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * @param mode TOUCH_MODE_NONE, TOUCH_MODE_BEZEL, TOUCH_MODE_FULLSCREEN
     */
    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public int getDrawerState() {
        return mDrawerState;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        mOnDrawerStateChangeListener = listener;
    }

    public void setOnMenuOpenCloseChangeListener(OnMenuOpenCloseChangeListener listener) {
        mOnMenuOpenCloseChangeListener = listener;
    }

    /**
     * 메뉴 알림을 받을 리스너를 더한다. 여러 번 부르면 모두 받는다.
     */
    public void setOnMenuLayerEventListener(OnMenuLayerEventListener listener) {
        if (listener != null && !mMenuLayerEventListeners.contains(listener)) {
            mMenuLayerEventListeners.add(listener);
        }
    }

    /**
     * 메뉴 리스너들의 onViewCreate를 더한 순서대로 부른다.
     */
    public void notifyOnMenuCreate() {
        for (OnMenuLayerEventListener listener : new ArrayList<OnMenuLayerEventListener>(mMenuLayerEventListeners)) {
            listener.onViewCreate();
        }
    }

    /**
     * 메뉴 리스너들의 onRefresh를 더한 순서대로 부른다.
     */
    public void notifyOnMenuRefresh() {
        for (OnMenuLayerEventListener listener : new ArrayList<OnMenuLayerEventListener>(mMenuLayerEventListeners)) {
            listener.onRefresh();
        }
    }

    public void toggleMenu() {
        if (mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void openMenu() {
        if (mMenuWidth == 0) {
            // Not measured yet: onMeasure puts the open menu in place.
            setDrawerState(STATE_OPEN);
            return;
        }
        animateOffsetTo(mMenuWidth, 0);
    }

    public void closeMenu() {
        animateOffsetTo(0, 0);
    }

    // ================================================================================================
    // layout and drawing
    // ================================================================================================

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int menuWidth = mMenuSize >= 0 ? Math.min(mMenuSize, width) : (int) (width * DEFAULT_MENU_RATIO);
        if (menuWidth != mMenuWidth) {
            mMenuWidth = menuWidth;
            // An open menu stays fully open at its new width.
            if (mDrawerState == STATE_OPEN) {
                setOffsetPixels(mMenuWidth);
            } else if (mOffsetPixels > mMenuWidth) {
                setOffsetPixels(mMenuWidth);
            }
        }

        mContentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mMenuContainer.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContentContainer.layout(0, 0, width, height);
        // The menu is laid out just left of the screen and moved in by the offset.
        mMenuContainer.layout(-mMenuWidth, 0, 0, height);
        updateMenuPosition();
    }

    private void updateMenuPosition() {
        mMenuContainer.setTranslationX(mOffsetPixels);
        mMenuContainer.setVisibility(mOffsetPixels > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);

        if (mOffsetPixels > 0) {
            if (child == mContentContainer && mDrawOverlay) {
                // Dims the part of the content that the menu does not cover.
                mOverlayPaint.setAlpha((int) (MAX_OVERLAY_ALPHA * getOpenRatio()));
                canvas.drawRect(mOffsetPixels, 0, getWidth(), getHeight(), mOverlayPaint);
            } else if (child == mMenuContainer && mDropShadowEnabled) {
                mDropShadowDrawable.setBounds(mOffsetPixels, 0, mOffsetPixels + mDropShadowSize, getHeight());
                mDropShadowDrawable.draw(canvas);
            }
        }

        return result;
    }

    private float getOpenRatio() {
        return mMenuWidth > 0 ? (float) mOffsetPixels / mMenuWidth : 0f;
    }

    private void setOffsetPixels(int offsetPixels) {
        int offset = Math.max(0, Math.min(offsetPixels, mMenuWidth));
        if (offset == mOffsetPixels) {
            return;
        }
        mOffsetPixels = offset;
        updateMenuPosition();
        invalidate();

        if (mOnDrawerStateChangeListener != null) {
            mOnDrawerStateChangeListener.onDrawerSlide(getOpenRatio(), mOffsetPixels);
        }
    }

    private void setDrawerState(int state) {
        if (state == mDrawerState) {
            return;
        }
        int oldState = mDrawerState;
        mDrawerState = state;

        if (mOnDrawerStateChangeListener != null) {
            mOnDrawerStateChangeListener.onDrawerStateChange(oldState, state);
        }
        if (mOnMenuOpenCloseChangeListener != null) {
            if (state == STATE_OPEN) {
                mOnMenuOpenCloseChangeListener.onDrawerOpened();
            } else if (state == STATE_CLOSED) {
                mOnMenuOpenCloseChangeListener.onDrawerClosed();
            }
        }
    }

    // ================================================================================================
    // animation
    // ================================================================================================

    /**
     * 메뉴를 position(pixel)까지 움직인다. 0이면 닫고, 메뉴 폭이면 연다.
     * 
     * @param velocity 손을 뗄 때의 속도(pixel/s), 없으면 0. 빠를수록 짧게 움직인다.
     */
    private void animateOffsetTo(int position, int velocity) {
        stopAnimation();

        int dx = position - mOffsetPixels;
        if (dx == 0 || mMenuWidth == 0) {
            // Nothing to animate, e.g. before the first layout: the state is set at once and
            // onMeasure puts an open menu in place.
            setOffsetPixels(position);
            setDrawerState(position > 0 ? STATE_OPEN : STATE_CLOSED);
            return;
        }

        int duration = (int) (mMaxAnimationDuration * (float) Math.abs(dx) / mMenuWidth);
        if (velocity != 0) {
            duration = Math.min(duration, 4 * Math.round(1000f * Math.abs((float) dx / velocity)));
        }

        setDrawerState(dx > 0 ? STATE_OPENING : STATE_CLOSING);
        mScroller.startScroll(mOffsetPixels, 0, dx, 0, duration);
        postOnAnimation(mAnimationRunnable);
    }

    private void animationStep() {
        if (mScroller.computeScrollOffset()) {
            setOffsetPixels(mScroller.getCurrX());
            if (!mScroller.isFinished()) {
                postOnAnimation(mAnimationRunnable);
                return;
            }
        }
        completeAnimation();
    }

    private void completeAnimation() {
        int finalX = mScroller.getFinalX();
        mScroller.abortAnimation();
        setOffsetPixels(finalX);
        setDrawerState(finalX > 0 ? STATE_OPEN : STATE_CLOSED);
    }

    private void stopAnimation() {
        removeCallbacks(mAnimationRunnable);
        mScroller.abortAnimation();
    }

    private boolean isAnimating() {
        return mDrawerState == STATE_OPENING || mDrawerState == STATE_CLOSING;
    }

    // ================================================================================================
    // touch
    // ================================================================================================

    private boolean isMenuShown() {
        return mOffsetPixels > 0;
    }

    /**
     * True if a closed menu may be dragged open from a touch that started at x.
     */
    private boolean isOpenTouchAllowed(float x) {
        switch (mTouchMode) {
            case TOUCH_MODE_FULLSCREEN:
                return true;
            case TOUCH_MODE_BEZEL:
                return x <= mTouchBezelSize;
            default:
                return false;
        }
    }

    /**
     * Decides whether a horizontal move of dx from the first touch starts a drag of the menu.
     */
    private boolean shouldStartDrag(float dx, float dy) {
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (isMenuShown()) {
            return true;
        }
        // Closed: only a move to the right opens it, and content that can still scroll that way
        // keeps the move.
        return dx > 0 && isOpenTouchAllowed(mInitialMotionX)
                && !canChildScrollHorizontally(mContentContainer, -1, (int) mInitialMotionX, (int) mInitialMotionY);
    }

    private boolean canChildScrollHorizontally(View v, int direction, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                int childX = x + scrollX - child.getLeft();
                int childY = y + scrollY - child.getTop();
                if (childX >= 0 && childX < child.getWidth() && childY >= 0 && childY < child.getHeight()
                        && canChildScrollHorizontally(child, direction, childX, childY)) {
                    return true;
                }
            }
        }
        return v.canScrollHorizontally(direction);
    }

    private void startDrag(float x) {
        stopAnimation();
        mIsDragging = true;
        mLastMotionX = x;
        setDrawerState(STATE_DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void endTouch() {
        mIsDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // A gesture whose end went only to a child leaves its tracker behind.
            endTouch();
            mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            mLastMotionX = ev.getX();
        }

        if (mDrawerState == STATE_CLOSED && mTouchMode == TOUCH_MODE_NONE) {
            return false;
        }

        trackVelocity(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isAnimating()) {
                    // Catches the moving menu.
                    startDrag(ev.getX());
                } else if (isMenuShown() && ev.getX() > mOffsetPixels) {
                    // The content under an open menu takes no touches; a tap there closes it.
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && shouldStartDrag(ev.getX() - mInitialMotionX, ev.getY() - mInitialMotionY)) {
                    startDrag(ev.getX());
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    settle();
                }
                endTouch();
                break;
        }

        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        if (!mIsDragging && !isMenuShown() && !isOpenTouchAllowed(mInitialMotionX)) {
            return false;
        }

        trackVelocity(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mLastMotionX = ev.getX();
                return isMenuShown() || isOpenTouchAllowed(mInitialMotionX);

            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging && shouldStartDrag(ev.getX() - mInitialMotionX, ev.getY() - mInitialMotionY)) {
                    startDrag(ev.getX());
                }
                if (mIsDragging) {
                    float x = ev.getX();
                    setOffsetPixels(mOffsetPixels + (int) (x - mLastMotionX));
                    mLastMotionX = x;
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    settle();
                } else if (isMenuShown() && ev.getX() > mOffsetPixels) {
                    closeMenu();
                }
                endTouch();
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    settle();
                }
                endTouch();
                return true;
        }

        return true;
    }

    /**
     * Ends a drag: a fling goes its way, otherwise the menu opens when more than half shown.
     */
    private void settle() {
        int velocity = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
            velocity = (int) mVelocityTracker.getXVelocity();
        }

        if (velocity > mMinFlingVelocity) {
            animateOffsetTo(mMenuWidth, velocity);
        } else if (velocity < -mMinFlingVelocity) {
            animateOffsetTo(0, velocity);
        } else {
            animateOffsetTo(mOffsetPixels > mMenuWidth / 2 ? mMenuWidth : 0, 0);
        }
    }
}
