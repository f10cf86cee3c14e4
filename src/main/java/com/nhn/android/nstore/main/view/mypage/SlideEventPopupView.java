/*
 * Drawer panel that shows one event image and opens its link in the common end screen when the
 * image is tapped. setMediator stores the activity and binds the image's click listener;
 * setEventPopData supplies the link and makes the panel visible. onViewCreate and onRefresh both
 * request the starter package info for the activity.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.event.AppstoreEventHelper;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.flick.lib.MenuDrawer;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.stats.NClicks;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SlideEventPopupView extends RelativeLayout implements ISlideView,
		MenuDrawer.OnMenuLayerEventListener {
	private NStoreActivity mActivity = null;
	private RelativeLayout mRootView = null;
	private ImageView eventImageView = null;
	private String linkUrl = "";
	private long limitDate = System.currentTimeMillis();

	public SlideEventPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initColleague() {
		mRootView = (RelativeLayout) findViewById(R.id.event_popup_view_root);
		eventImageView = (ImageView) mRootView
				.findViewById(R.id.event_popup_view);
		eventImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends the load and title query parameters, then URL-decodes the whole string;
				// with no link set it starts from the empty default.
				String lendingUrl = linkUrl + "?__load=_app_end" + "&_title=" + "이벤트";

				try {
					lendingUrl = URLDecoder.decode(lendingUrl,"UTF-8");
				} catch (UnsupportedEncodingException e) {

				}

				// Reads mActivity at tap time, so setMediator must have run by then.
				CommonEndActivityLauncher.launchCommonActivity(mActivity, lendingUrl);
				NClicks.send("mys.gift");
			}
		});
	}

	public void clearColleague() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void setMediator(NStoreActivity activity) {
		mActivity = activity;
		initColleague();
	}

	public void onViewCreate() {
		AppstoreEventHelper.getInstance().getMyStarterPackageInfo(mActivity,
				true);
	}

	@Override
	public void onRefresh() {
		AppstoreEventHelper.getInstance().getMyStarterPackageInfo(mActivity,
				true);
	}

	/**
	 * This is the only place in the class that makes the panel visible.
	 */
	public void setEventPopData(String linkUrl) {
		this.linkUrl = linkUrl;
		setVisibility(RelativeLayout.VISIBLE);
	}

	public ImageView getEventImageView() {
		return eventImageView;
	}
}
