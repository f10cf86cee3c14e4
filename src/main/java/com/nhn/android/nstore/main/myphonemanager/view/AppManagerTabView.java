/*
 * Runs the two tabs that switch between the installed-app list and the deleted-app list.
 * setMediator binds the tab buttons and selects the tab whose index the activity reports. A tab
 * click recolors the tabs with enableTab, and changeList then refreshes the target list if the
 * activity has flagged it stale before showing it.
 */
package com.nhn.android.nstore.main.myphonemanager.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.main.myphonemanager.IAppManagerConstants;
import com.nhn.android.nstore.main.myphonemanager.IColleagueView;
import com.nhn.android.nstore.stats.NClicks;

public class AppManagerTabView extends RelativeLayout implements IColleagueView, View.OnClickListener, IAppManagerConstants {
	/**
	 * The selected tab gets the lighter background (249) and the unselected one a slightly darker
	 * grey (240). Labels and underlines follow the same pairing.
	 */
	static final int TAB_SELECTED_COLOR = Color.rgb(249, 249, 249);
	static final int TAB_DIMMED_COLOR = Color.rgb(240, 240, 242);

	static final int TAB_LABEL_SELECTED_COLOR = Color.rgb(51, 51, 51);
	static final int TAB_LABEL_DIMMED_COLOR = Color.rgb(136, 136, 136);

	static final int TAB_LINE_SELECTED_COLOR = Color.rgb(238, 238, 238);
	static final int TAB_LINE_DIMMED_COLOR = Color.rgb(222, 222, 222);

	AppManagerActivity2 mActivity = null;

	Button mAppListTab = null;
	View mAppListLine = null;

	Button mDeletedListTab = null;
	View mDeletedListLine = null;

	ListView mList = null;
	int appCount = 0;

	public AppManagerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initColleague() {
		mAppListTab = (Button) this.findViewById(R.id.all_list_tab);
		mAppListTab.setOnClickListener(this);
		mDeletedListTab = (Button) this.findViewById(R.id.deleted_list_tab);
		mDeletedListTab.setOnClickListener(this);

		mAppListLine = this.findViewById(R.id.all_list_line);
		mDeletedListLine = this.findViewById(R.id.deleted_list_line);

	}

	@Override
	public void clearColleague() {

	}

	@Override
	public void setMediator(Activity mediator) {
		mActivity = (AppManagerActivity2) mediator;
		initColleague();

		// 디폴트 선택된 탭이랑 리스트 세팅
		initDefaultSelectedTab();

	}

	/**
	 * 디폴트 선택된 탭이랑 리스트 세팅
	 */
	private void initDefaultSelectedTab() {
		int currentIndex = mActivity.getCurrentIndex();

		// -1 marks a first entry and falls back to the installed tab. Any other index is restored
		// as it is. enableTab already stores the index, so the setCurrentIndex calls repeat that.
		if (currentIndex == -1 || currentIndex == APP_LIST_INDEX) { // 첫진입
			enableTab(APP_LIST_INDEX);
			changeList(APP_LIST_INDEX);
			setCurrentIndex(APP_LIST_INDEX);
		} else {
			enableTab(currentIndex);
			changeList(currentIndex);
			setCurrentIndex(currentIndex);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_list_tab:
			enableTab(APP_LIST_INDEX);
			changeList(APP_LIST_INDEX);
			NClicks.send("map.apps");
			// After the switch, the phone manager is asked to update view visibility through
			// setViewVisiable.
			mActivity.mPhoneManager.setViewVisiable();
			break;

		case R.id.deleted_list_tab:
			enableTab(APP_DELETE_INDEX);
			changeList(APP_DELETE_INDEX);
			NClicks.send("map.deleted");
			mActivity.mPhoneManager.setViewVisiable();
			break;
		}
	}

	/**
	 * 탭 enable/disable ui 처리
	 */
	private void enableTab(int index) {
		// Index 0 dims both tabs, so neither is highlighted. An index matching no branch changes
		// no colors but is still stored.
		if (index == 0) {
			mAppListTab.setBackgroundColor(TAB_DIMMED_COLOR);
			mAppListTab.setTextColor(TAB_LABEL_DIMMED_COLOR);
			mAppListLine.setBackgroundColor(TAB_LINE_DIMMED_COLOR);
			mDeletedListTab.setBackgroundColor(TAB_DIMMED_COLOR);
			mDeletedListTab.setTextColor(TAB_LABEL_DIMMED_COLOR);
			mDeletedListLine.setBackgroundColor(TAB_LINE_DIMMED_COLOR);

		} else if (index == APP_LIST_INDEX) { // 1 : installed List tab, 2 : delete List tab
			mAppListTab.setBackgroundColor(TAB_SELECTED_COLOR);
			mAppListTab.setTextColor(TAB_LABEL_SELECTED_COLOR);
			mAppListLine.setBackgroundColor(TAB_LINE_SELECTED_COLOR);
			mDeletedListTab.setBackgroundColor(TAB_DIMMED_COLOR);
			mDeletedListTab.setTextColor(TAB_LABEL_DIMMED_COLOR);
			mDeletedListLine.setBackgroundColor(TAB_LINE_DIMMED_COLOR);

		} else if (index == APP_DELETE_INDEX) {
			mDeletedListTab.setBackgroundColor(TAB_SELECTED_COLOR);
			mDeletedListTab.setTextColor(TAB_LABEL_SELECTED_COLOR);
			mDeletedListLine.setBackgroundColor(TAB_LINE_SELECTED_COLOR);
			mAppListTab.setBackgroundColor(TAB_DIMMED_COLOR);
			mAppListTab.setTextColor(TAB_LABEL_DIMMED_COLOR);
			mAppListLine.setBackgroundColor(TAB_LINE_DIMMED_COLOR);

		}

		setCurrentIndex(index);
	}

	/**
	 * 전체 설치 앱 list와 삭제된 앱 list 바꿈.
	 * @param tabIndex tab index
	 */
	private void changeList(int tabIndex) {
		// Either branch does nothing when the phone manager has no view for that tab. The
		// installed branch clears its own stale flag here. For the deleted tab, the flag is
		// cleared inside AppManagerDeletedAppView.refreshList, which also marks the installed list
		// stale.
		if (tabIndex == APP_LIST_INDEX && mActivity.mPhoneManager.getTotalAppListView() != null) {

			if (mActivity.isNeedRefreshOnInstalledAppList()) {
				mActivity.setNeedRefreshOnInstalledAppList(false);
				mActivity.mPhoneManager.getTotalAppListView().refreshList(mActivity.mPhoneManager.getTotalAppListView().getAppListAdapter());
			}
			mActivity.mPhoneManager.getTotalAppListView().showInstalledAppList();
		} else if (tabIndex == APP_DELETE_INDEX && mActivity.mPhoneManager.getDeleteAppView() != null) {
			if (mActivity.isNeedRefreshOnDeletedAppList()) {
				mActivity.mPhoneManager.getDeleteAppView().refreshList(mActivity.mPhoneManager.getDeleteAppView().getDeletedListAdapter());
			}
			mActivity.mPhoneManager.getDeleteAppView().showDeletedAppList();
		}
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * Starts as a resource id rather than a tab index. setMediator replaces it through
	 * initDefaultSelectedTab.
	 */
	int currentIndex = R.id.all_list_tab;
}
