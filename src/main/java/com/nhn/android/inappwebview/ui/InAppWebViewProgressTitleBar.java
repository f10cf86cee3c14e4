/*
 * Shows page-load progress as a horizontal bar 7 pixels high that spans the layout, runs from 0 to
 * 100 and is hidden once it reaches 100.
 */
package com.nhn.android.inappwebview.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class InAppWebViewProgressTitleBar extends LinearLayout {

	//프로그레스 바
	private ProgressBar mProgressBar = null;

	public InAppWebViewProgressTitleBar(Context context) {
		           super(context, null);
	           setPadding(1, 0, 0, 1);
	  	      setOrientation(LinearLayout.VERTICAL);

		   mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
	  	    mProgressBar.setMax(100);
	           addView(mProgressBar, LinearLayout.LayoutParams.MATCH_PARENT, 7);
	}
	
	
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		
		// Any value other than exactly 100, including values above it, makes the bar visible
		// again.
		if (progress == 100) {
		    mProgressBar.setVisibility(View.INVISIBLE);
		} else {
		    mProgressBar.setVisibility(View.VISIBLE);
		}
	}
}
