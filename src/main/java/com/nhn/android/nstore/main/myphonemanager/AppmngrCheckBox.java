/*
 * Wraps an inflated CheckBox and a label in one LinearLayout and keeps the label color tied to the
 * checked state. The label is black when checked and dimmed when not; setChecked and toggle apply
 * the color.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;

/**
 * checkbox 와 textview를 composition 한 class
 */
public class AppmngrCheckBox extends LinearLayout {

    static final int CHECKBOX_LABEL_SELECTED_COLOR = Color.rgb(0, 0, 0);
    static final int CHECKBOX_LABEL_DIMMED_COLOR = Color.rgb(11711154, 11711154, 11711154);

    CheckBox mCheckBox = null;
    TextView mTextView = null;

    public AppmngrCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);

        // initView must run first because the attributes below call into the inner views. Cases 0
        // and 1 are indices into the appcheckbox styleable, giving the label text and the initial
        // checked state; other attributes are ignored.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.appcheckbox);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    mTextView.setText(a.getString(attr));
                    break;
                case 1:
                    boolean checked = a.getBoolean(attr, false);
                    setChecked(checked);
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    /**
     * No attributes are read here, so the label keeps the layout's color until setChecked or
     * toggle is called.
     */
    public AppmngrCheckBox(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater infService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = infService.inflate(R.layout.appmngr_checkbox_layout, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        addView(view, params);

        mCheckBox = (CheckBox) findViewById(R.id.appmngr_checkbox);
        mTextView = (TextView) findViewById(R.id.appmngr_label);
    }

    public void setChecked(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
        mTextView.setTextColor(isChecked ? CHECKBOX_LABEL_SELECTED_COLOR : CHECKBOX_LABEL_DIMMED_COLOR);
    }
    
    public boolean isChecked() {
    	return mCheckBox.isChecked();
    }
    
    /**
     * Flips the inner box first, then reads the new state back to pick the color.
     */
    public void toggle() {
    	mCheckBox.toggle();
        mTextView.setTextColor(isChecked() ? CHECKBOX_LABEL_SELECTED_COLOR : CHECKBOX_LABEL_DIMMED_COLOR);
    }
    
    /**
     * Changes only the text; the color stays as set by the last state change.
     */
    public void setText(String text) {
    	mTextView.setText(text);
    }
}
