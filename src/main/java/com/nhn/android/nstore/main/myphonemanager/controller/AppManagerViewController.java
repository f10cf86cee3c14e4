/*
 * Builds the app manager screen from four inflated views stacked in the activity's main layout: a
 * header graph, a tab bar, the full app list and the deleted-app list. Each view gets the activity
 * as its mediator, and the tab bar's current index picks which of the two lists is shown.
 * mActivity and mMainLayout are public fields that must be set before combineLayout runs.
 * initThumbnailConfig separately sets up a thumbnail loader backed by a memory cache sized from
 * the device's memory class.
 */
package com.nhn.android.nstore.main.myphonemanager.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.myphonemanager.AppListAdapter;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.main.myphonemanager.IAppManagerConstants;
import com.nhn.android.nstore.main.myphonemanager.view.AppManagerDeletedAppView;
import com.nhn.android.nstore.main.myphonemanager.view.AppManagerHeaderGraphView;
import com.nhn.android.nstore.main.myphonemanager.view.AppManagerTabView;
import com.nhn.android.nstore.main.myphonemanager.view.AppManagerTotalAppListView;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;

public class AppManagerViewController implements IAppManagerConstants {

	public AppManagerActivity2 mActivity = null;

	public LinearLayout mMainLayout = null;

	AppManagerHeaderGraphView mheaderGraphView = null;
	AppManagerTabView mTabView = null;
	AppManagerTotalAppListView mTotalAppListView = null;
	AppManagerDeletedAppView mDeleteAppView = null;

	AppListAdapter.AppDataListener mAppDataLoadedListener = null;

	private int mImageThumbSize;

	public AdjustThumbnail mImageWorker;

	/**
	 * Each view is inflated against the throwaway phoneManager layout with attachToRoot false, so
	 * it gets layout params from that parent without being added to it; the view is then attached
	 * to mMainLayout. The add order sets the on-screen order from top to bottom.
	 */
	public void combineLayout() {

		LinearLayout phoneManager = new LinearLayout(mActivity);
		phoneManager.setOrientation(LinearLayout.VERTICAL);
		phoneManager.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mheaderGraphView = (AppManagerHeaderGraphView) mActivity
				.getLayoutInflater().inflate(R.layout.appmngr_header_graph_view,
						phoneManager, false);
		mheaderGraphView.setMediator(mActivity);
		mMainLayout.addView(mheaderGraphView);
		
		mTabView = (AppManagerTabView) mActivity.getLayoutInflater().inflate(
				R.layout.appmngr_tab_view, phoneManager, false);
		mTabView.setMediator(mActivity);
		mMainLayout.addView(mTabView);
		
		mTotalAppListView = (AppManagerTotalAppListView) mActivity
				.getLayoutInflater()
				.inflate(R.layout.appmngr_total_applist_view, phoneManager, false);
		mTotalAppListView.setMediator(mActivity);
		mMainLayout.addView(mTotalAppListView);
		
		mDeleteAppView = (AppManagerDeletedAppView) mActivity
				.getLayoutInflater().inflate(R.layout.appmngr_deleted_applist_view,
						phoneManager, false);
		
		mDeleteAppView.setMediator(mActivity);
		mMainLayout.addView(mDeleteAppView);

		// Runs after all four views exist, because setViewVisiable reads mTabView and toggles both
		// lists.
		setViewVisiable();
	}

	/**
	 * Shows one list and hides the other with GONE, so the hidden list takes no space; an index
	 * that is neither constant leaves both visibilities unchanged.
	 */
	public void setViewVisiable() {

		if (mTabView.getCurrentIndex() == APP_LIST_INDEX) {
			mTotalAppListView.setVisibility(View.VISIBLE);
			mDeleteAppView.setVisibility(View.GONE);
		} else if (mTabView.getCurrentIndex() == APP_DELETE_INDEX) {
			mDeleteAppView.setVisibility(View.VISIBLE);
			mTotalAppListView.setVisibility(View.GONE);
		}		
	}

	public AppManagerTabView getTabView() {
		return mTabView;
	}

	public AppManagerHeaderGraphView getheaderGraphView() {
		return mheaderGraphView;
	}

	public AppManagerDeletedAppView getDeleteAppView() {
		return mDeleteAppView;
	}

	/**
	 * Only swaps the stored reference; the view already added to mMainLayout stays in the layout.
	 */
	public void setDeleteAppView(AppManagerDeletedAppView deleteAppView) {
		mDeleteAppView = deleteAppView;
	}

	public AppManagerTotalAppListView getTotalAppListView() {
		return mTotalAppListView;
	}

	public void initThumbnailConfig(AppManagerActivity2 activity) {

		mImageThumbSize = activity.getResources().getDimensionPixelSize(
				R.dimen.thumbnail_size);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();

		// Set memory cache to 1/3 of app memory
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(activity)
				/ 3;

		// The loader is created with the pixel thumbnail size read above and is given its cache
		// before getImageWorker hands it out.
		mImageWorker = new ThumbnailConnector(activity, mImageThumbSize);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(activity,
				cacheParams));
	}

	public AdjustThumbnail getImageWorker() {
		return mImageWorker;
	}

}
