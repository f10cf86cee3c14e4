/*
 * Fills the storage summary header with a three-value progress bar and three size labels, and
 * gives it a "more" link that opens AppManagerMoreActivity. setMediator stores the activity and
 * binds the views, so updateSummaryArea only works after it. All sizes arrive in MB and are shown
 * in GB.
 */
package com.nhn.android.nstore.main.myphonemanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.myphonemanager.AppListAdapter;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.main.myphonemanager.AppManagerMoreActivity;
import com.nhn.android.nstore.main.myphonemanager.IColleagueView;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.nstore.stats.NClicks;

/**
 * 폰관리하기 - 그래프영역
 */
public class AppManagerHeaderGraphView extends RelativeLayout implements IColleagueView, View.OnClickListener {
	static final String GOOGLE_PLAY_URI_STR = "market://details?id=";
	AppManagerActivity2 mActivity = null;

	TextView mInstalledAppNumText = null;
	ProgressBar mInstalledAppProgress = null;
	LinearLayout mInstalledAppMore = null;

	TextView mTotalAppSizeText = null;
	TextView mTotalEtcSizeText = null;
	TextView mRemainStorageSizeText = null;

	public AppManagerHeaderGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initColleague() {
		mInstalledAppNumText = (TextView) findViewById(R.id.installed_app_number);
		mInstalledAppProgress = (ProgressBar) findViewById(R.id.installed_app_progress);

		mInstalledAppMore = (LinearLayout) findViewById(R.id.installed_app_more);
		// The handler uses mActivity, which setMediator assigns before calling initColleague.
		mInstalledAppMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AppManagerMoreActivity.class);

				mActivity.startActivity(intent);
				NClicks.send("map.more");
			}
		});

		mTotalAppSizeText = (TextView) findViewById(R.id.total_app_size);

		mTotalEtcSizeText = (TextView) findViewById(R.id.total_etc_size);

		mRemainStorageSizeText = (TextView) findViewById(R.id.total_remain_storage_size);

	}

	@Override
	public void clearColleague() {
	}

	public void updateSummaryArea(AppListAdapter adapter) {

		// The app size is truncated to an int for every later use. For example, 3000.7 MB becomes
		// 3000.
		float appTotalSizeInMB = adapter.getInstalledAppSizeInMB();

		int storageInfo[] = SmartPhoneCareUtil.getStorageInfoInMB();
		// storageInfo[0] is used as the bar maximum, [1] as remaining space and [2] as used space.
		// Example: {16000, 4000, 12000} with 3000 MB of apps gives max 16000, progress 12000 and
		// secondary 3000.
		updateProgressBar(storageInfo[0], storageInfo[2], (int) appTotalSizeInMB);

		// 남은 용량
		mRemainStorageSizeText.setText(String.format(getResources().getString(R.string.appmngr_total_remain_storage_size_format), getGBString(storageInfo[1])));

		//전체 앱 크기       
		mTotalAppSizeText.setText(String.format(getResources().getString(R.string.appmngr_total_app_size_format), getGBString((int) appTotalSizeInMB)));

		// etc 크기
		int etcSize = storageInfo[2] - (int) appTotalSizeInMB;
		mTotalEtcSizeText.setText(String.format(getResources().getString(R.string.appmngr_total_etc_size_format), getGBString(etcSize)));
	}

	/**
	 * Primary progress is all used space and secondary is the app share. The app band is normally
	 * the smaller part inside the used band.
	 */
	private void updateProgressBar(int max, int appAndEtcSize, int appSize) {
		mInstalledAppProgress.setMax(max); //저장영역 용량
		mInstalledAppProgress.setProgress(appAndEtcSize); // {사용 크기(앱 + ETC)} 
		mInstalledAppProgress.setSecondaryProgress(appSize); // 앱 크기
	}

	/**
	 * mb값으로 GB값 String으로 리턴
	 */
	private String getGBString(int value) {
		// Float division keeps the fraction. For example, 1536 MB gives 1.5.
		float valueInGB = value / 1024.0f;
		return SmartPhoneCareUtil.convertToTwoDecimalPlacesString(valueInGB);
	}

	/**
	 * 현재 설치된 앱 개수
	 */
	public TextView getInstalledAppNumText() {
		return mInstalledAppNumText;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void setMediator(Activity mediator) {
		// The cast throws if the mediator is not an AppManagerActivity2. mActivity is set before
		// initColleague so that the "more" link can use it.
		mActivity = (AppManagerActivity2) mediator;
		initColleague();
	}

}
