/*
 * A sub-page header holding three tab buttons for the my-apps section. The constructor inflates
 * nothing, so initUI must run before setSwitchButton, which otherwise passes a null mSubView.
 * initUI gives each button it finds the same click listener.
 */
package com.nhn.android.nstore.main.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.endUi.EndSNB;

public class MyAppsSubPageView extends LinearLayout {

	public View mSubView = null;
	int []mButtonIds = new int[] {
			R.id.myapps_update,
			R.id.myapps_paid,
			R.id.myapps_like
	};
	
	public MyAppsSubPageView(Context context) {
		super(context);
	}
	
	public void initUI(Context context, OnClickListener buttonClickListener) {
		mSubView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nstore_myapps_subpage, this);
		for (int buttonId : mButtonIds) {
			View button = mSubView.findViewById(buttonId);
			// Ids missing from the inflated layout are skipped rather than causing a failure.
			if (button != null) {
				button.setOnClickListener(buttonClickListener);
			}
		}
		
	}

	public void setSwitchButton(EndSNB clickedSNB) {
		EndSNB.setSelected(mSubView, clickedSNB);
	}

}
