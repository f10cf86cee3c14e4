/*
 * Drawer row that opens the app center screen on its update section. setMediator stores the
 * activity and binds the row's click listener, and both menu-layer callbacks do nothing.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.stats.NClicks;

public class SlideNaverAppCenterView extends RelativeLayout implements ISlideView, OnClickListener,
		MenuDrawer.OnMenuLayerEventListener {
	private NStoreActivity mActivity = null;
	/**
	 * 네이버 센터 컨테이너
	 */
	RelativeLayout mNaverAppCenter = null;
	RelativeLayout mRootView = null;

	public SlideNaverAppCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onViewCreate() {

	}

	public void onRefresh() {

	}

	/**
	 * Only the app center row is handled: it starts the center screen with EndSNB's update section
	 * constant and sends a click code.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.application_naver_downloadcenter_layout:
			mActivity.startNaverCenterActivity(EndSNB.NAVER_CENTER_UPDATE);
			NClicks.send("mys.nvapps");
			break;
		}
	}

	/**
	 * Finds the row under the root layout; both ids must exist in the inflated layout, or
	 * setOnClickListener hits a null view.
	 */
	public void initColleague() {
		mRootView = (RelativeLayout) findViewById(R.id.naver_appcenter_root_layout);
		mNaverAppCenter = (RelativeLayout) mRootView.findViewById(R.id.application_naver_downloadcenter_layout);
		mNaverAppCenter.setOnClickListener(this);
	}

	public void clearColleague() {

	}

	@Override
	public void setMediator(NStoreActivity activity) {
		mActivity = activity;
		initColleague();
	}
}
