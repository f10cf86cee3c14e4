/*
 * LinearLayout that caps its measured width at a maximum read from a dimension attribute, keeping
 * the parent's measure mode.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nhn.android.login.R;


public class NLoginTabletMaxWidthLinearLayout extends LinearLayout {
	
	private final int maxWidth;
	
	public NLoginTabletMaxWidthLinearLayout(Context context) {
		super(context);
		// Zero disables the cap, as does the Integer.MAX_VALUE default when the attribute is
		// absent.
		maxWidth = 0;
	}
	
	public NLoginTabletMaxWidthLinearLayout(Context a_context, AttributeSet a_attrs) {
		super(a_context, a_attrs);
		
		TypedArray t = getContext().obtainStyledAttributes(a_attrs,
        		R.styleable.NLoginResourceMaxWidthLinearLayout);
		maxWidth = t.getDimensionPixelSize(0, Integer.MAX_VALUE);
		t.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int size = MeasureSpec.getSize(widthMeasureSpec);
	    
	    // For example, a 600px cap under a 1080px AT_MOST spec becomes 600px AT_MOST; a spec
	    // already narrower than the cap is left as it is.
	    if (maxWidth > 0 && maxWidth < size) {
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
		}

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
