package com.nhn.android.nstore.main.endpage.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the app end header layout (app_end_header_container, id header_layout). It sits in the
 * web view's margin view above the page; its first child is the part that
 * PaddingTopWithHeaderWebView moves for the parallax effect, and RootAppEndPageView looks up the
 * header's buttons and image layouts inside it.
 */
public class AppEndHeaderView extends FrameLayout {

	public AppEndHeaderView(Context context) {
		super(context);
	}

	public AppEndHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppEndHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
