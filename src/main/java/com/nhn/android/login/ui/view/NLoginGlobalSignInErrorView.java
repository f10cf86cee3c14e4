/*
 * Error banner with an optional title and a message, hidden until setErrorCode shows it and
 * removeErrorMsg hides it again. Top and bottom padding come from two styleable attributes given
 * as dp strings, parsed before init and converted to pixels on the inflated view.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.DisplayUtil;


public class NLoginGlobalSignInErrorView extends LinearLayout{

	private Context context = null;
	
	private View errorView = null;
	
	private TextView titleView = null;
	
	private TextView messageView = null;
	
	/**
	 * Paddings in dp; they stay 0 for the one-argument constructor.
	 */
	private float topPadding = 0;
	private float bottomPadding = 0;
	
    public NLoginGlobalSignInErrorView(Context a_context) {
        super(a_context);
        init(a_context);
    }

    public NLoginGlobalSignInErrorView(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);
        
        // Must run before init, which applies the paddings when it inflates the layout.
        readAttributes(a_context, a_attrs);
        init(a_context);
    }

	private void init(Context a_context){
		context = a_context;
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.nloginresource_view_sign_in_error,
				this, false);
		
		view.setPadding(0, 
				DisplayUtil.dipToPixel(a_context, topPadding), 
				0, 
				DisplayUtil.dipToPixel(a_context, bottomPadding));
		
		addView(view);
		errorView = view;
		
		titleView = (TextView) findViewById(R.id.nloginresource_view_sign_in_error_title);
		
		messageView = (TextView) findViewById(R.id.nloginresource_view_sign_in_error_msg);
		
		errorView.setVisibility(View.GONE);
	}
	
    private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.NLoginResourceSignInErrorView);

		final String specifiedPaddingTop = t.getString(0);
		final String specifiedPaddingBottom = t.getString(1);

		// Strips a dip or dp suffix, so "12dp" gives 12.0; a missing attribute makes getString
		// return null, the call throws and the padding falls back to 0, as it does for any
		// unparsable text.
		try {
			topPadding = Float.parseFloat(specifiedPaddingTop.replace("dip",
					"").replace("dp", ""));
		} catch (Exception e) {
			topPadding = 0;
		}
		try {
			bottomPadding = Float.parseFloat(specifiedPaddingBottom.replace(
					"dip", "").replace("dp", ""));
		} catch (Exception e) {
			bottomPadding = 0;
		}
		t.recycle();
	}

	@Override
    protected void onFinishInflate() {
        setClickable(true);
    }
	
	public void setErrorCode(String a_Title, String a_ErrorMessage) {
		// An empty or null title hides the title row so only the message shows.
		if (TextUtils.isEmpty(a_Title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(a_Title);
		}
		
		errorView.setVisibility(View.VISIBLE);
		messageView.setText(a_ErrorMessage);
	}

	/**
	 * Hides the banner but leaves the old texts in place until the next setErrorCode.
	 */
	public void removeErrorMsg() {
		errorView.setVisibility(View.GONE);
	}
	
}
