package com.nhn.android.appstore;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 글자 테두리(stroke)를 그리는 TextView. 쿠폰 할인 금액 표시에 쓴다.
 * 
 * XML attributes (R.styleable.CustomTextView): textStroke turns the outline on, textStrokeWidth is
 * its width and textStrokeColor its colour. The outline is drawn first and the text is drawn over
 * it in the normal text colour.
 */
public class CustomTextView extends TextView {

    private boolean mStroke = false;
    private float mStrokeWidth = 0;
    private int mStrokeColor = 0;
    /** True while onDraw swaps the text colour, so the swap does not ask for another draw. */
    private boolean mDrawingStroke = false;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        mStroke = a.getBoolean(R.styleable.CustomTextView_textStroke, false);
        mStrokeWidth = a.getDimension(R.styleable.CustomTextView_textStrokeWidth, 0);
        mStrokeColor = a.getColor(R.styleable.CustomTextView_textStrokeColor, 0);
        a.recycle();
    }

    /**
     * @param colorResId 테두리 색 리소스 아이디 (R.color)
     */
    public void setStrokeColor(int colorResId) {
        mStrokeColor = getResources().getColor(colorResId);
        invalidate();
    }

    public void setText(String text) {
        super.setText(text);
    }

    /**
     * @param size 글자 크기 (dp)
     */
    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStroke) {
            ColorStateList textColors = getTextColors();
            Paint paint = getPaint();

            mDrawingStroke = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            setTextColor(mStrokeColor);
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            mDrawingStroke = false;
        }

        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (mDrawingStroke) {
            return;
        }
        super.invalidate();
    }
}
