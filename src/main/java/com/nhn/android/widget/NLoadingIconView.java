/*
 * Rotates the view's drawable in fixed steps to draw a loading spinner. init reads a frame count
 * from attributes or defaults, onParameterChange turns it into a step angle, and startAnimation
 * and stopAnimation switch the stepping on and off. onDraw works out the frame from elapsed
 * uptime, rotates the drawable and schedules its next redraw in 100 ms.
 */
package com.nhn.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NLoadingIconView extends ImageView {

    /**
     * Milliseconds per frame step and the redraw delay; each full 100 ms that has passed advances
     * one frame.
     */
    private static final int ANIMATION_RESOLUTION = 100;

    Drawable mDrawable;
    int mFrameCount;
    int mFrameIndex;
    int mFrameDuration;
    float mIncrementDegrees;
    long mLastMoveTime;

    private boolean mRunning = false;

    public NLoadingIconView(Context context) {
        super(context);
        init(context, null);
    }

    public NLoadingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NLoadingIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * Reads attributes without a namespace and falls back to 12 frames and 600. The step angle
     * must be set before startAnimation queues the first draw.
     */
    void init(Context context, AttributeSet attrs) {
        // The drawable is captured here and taken again from the view on each onDraw.
        mDrawable = getDrawable();
        if (attrs != null) {
            mFrameCount = attrs.getAttributeIntValue(null, "nhn_frame_count", 12);
            mFrameDuration = attrs.getAttributeIntValue(null, "nhn_duration", 600);
        } else {
            mFrameCount = 12;
            mFrameDuration = 600;
        }

        onParameterChange();
        startAnimation();
    }


    public void setFrameCount(int frameCount) {
        mFrameCount = frameCount;
        onParameterChange();
    }

    public void setDuration(int duration) {
        mFrameDuration = duration;
        onParameterChange();
    }

    void onParameterChange() {
        // A count of 0 becomes 1, so neither this division nor the modulo in onDraw divides by
        // zero; 12 frames give 30 degrees a step.
        if (mFrameCount == 0) {
            mFrameCount = 1;
        }
        mIncrementDegrees = (float) 360.0 / mFrameCount;
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts only on a real change; going back to VISIBLE restarts from frame 0.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == GONE || visibility == INVISIBLE) {
                stopAnimation();
            } else if (visibility == VISIBLE) {
                startAnimation();
            }
        }
    }

    void startAnimation() {
        mRunning = true;
        mFrameIndex = 0;
        mLastMoveTime = 0;
        this.postInvalidate();
    }
    void stopAnimation() {
        mRunning = false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        mDrawable = getDrawable();
        if (mDrawable != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            // After startAnimation mLastMoveTime is 0, so the first step adds uptime/100 frames:
            // at 12345 ms with 12 frames the index becomes 123 % 12 = 3, drawn at 90 degrees.
            if (mRunning && (now < mLastMoveTime || ANIMATION_RESOLUTION <= now - mLastMoveTime)) {
                mFrameIndex += (now - mLastMoveTime) / ANIMATION_RESOLUTION;
                if (mFrameCount <= mFrameIndex) {
                    mFrameIndex %= mFrameCount;
                }
                mLastMoveTime = now;
            }
            float degrees = mIncrementDegrees * mFrameIndex;
            int px = mDrawable.getIntrinsicWidth() / 2;
            int py = mDrawable.getIntrinsicHeight() / 2;
            canvas.rotate(degrees, px, py);
            mDrawable.draw(canvas);
            canvas.restore();
        }
        // Scheduled even when stopped or without a drawable, so a stopped view keeps redrawing the
        // same frame.
        this.postInvalidateDelayed(ANIMATION_RESOLUTION);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] state = getDrawableState();

        if ((mDrawable != null) && (mDrawable.isStateful())) {
            mDrawable.setState(state);
        }
    }





}
