/*
 * Shows the installed apps in two switchable tabs, one grouped by category and one by permission,
 * each an expandable list that takes this activity as its mediator. The activity also serves as
 * the uninstall delegate: setMyAppInfo records the app being removed. onResume then checks whether
 * that app is gone, refreshes both tabs and the install count, and hands it to
 * AddDeletedAppAsyncTaskExecutor. A local broadcast receiver reloads the category list when its
 * sort order changes, and onDestroy cancels the category task and clears both adapters' data.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.main.AddDeletedAppAsyncTaskExecutor;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.MyPhoneManagerApiBO;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.main.myphonemanager.view.AppManagerCategoryExpandableListView;
import com.nhn.android.nstore.main.myphonemanager.view.AppManagerPermissionExpandableListView;
import com.nhn.android.nstore.main.view.DeleteAppAsyncTaskDelegate;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;

public class AppManagerMoreActivity extends NStoreBaseActivity implements DeleteAppAsyncTaskDelegate {

	public static final String EXTRA_VIEW_PAGE = "EXTRA_VIEW_PAGE";

	private AppstoreCommonTitleBar mTitleBarFragment;
	private LinearLayout mAppListLayout;
	private TextView mCategoryTab;
	private TextView mPermissionTab;
	private View mTabArea;
	private EndSNB mViewingTab;

	public AppManagerPermissionExpandableListView mPermissionExpandableListView;
	public AppManagerCategoryExpandableListView mCategoryExpandableListView;


	// 삭제 요청한 앱
	public MyAppInfo mDeletingMyAppInfo;

	private int mImageThumbSize;
	public AdjustThumbnail mImageWorker;

	/**
	 * Each tab click both switches the visible list and sends a click statistic; ids other than
	 * the two tabs are ignored.
	 */
	final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.appmanager_more_tab_category:
					switchView(EndSNB.APP_MANAGER_CATEGORY);
					NClicks.send("mam.category");
					break;
				case R.id.appmanager_more_tab_permission:
					switchView(EndSNB.APP_MANAGER_PERMISSION);
					NClicks.send("mam.permission");
					break;
				default :
					break;
			}
		}
	};

	/**
	 * After either tab case runs, exactly one of the two lists is VISIBLE. Any other EndSNB value
	 * leaves the views and mViewingTab unchanged.
	 */
	public void switchView(EndSNB viewMode) {
		switch (viewMode) {
			case APP_MANAGER_CATEGORY:
				EndSNB.setSelected(mTabArea, EndSNB.APP_MANAGER_CATEGORY);
				mCategoryExpandableListView.setVisibility(View.VISIBLE);
				mPermissionExpandableListView.setVisibility(View.GONE);
				mViewingTab = viewMode;
				break;
			case APP_MANAGER_PERMISSION:
				EndSNB.setSelected(mTabArea, EndSNB.APP_MANAGER_PERMISSION);
				mCategoryExpandableListView.setVisibility(View.GONE);
				mPermissionExpandableListView.setVisibility(View.VISIBLE);
				mViewingTab = viewMode;
				break;
			default :
				break;
		}
	}

	/**
	 * Both "category_order" and "category_order_fail" are added to the filter in onCreate. The "category_order_fail" branch
	 * runs only if that action is registered too.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("category_order")){
				// Reissues the category sort request and resets the shared MyPhoneManagerApiBO
				// paging counter to 0.
				mCategoryExpandableListView.doRequestCategoryTask(IAppManagerConstants.REQUEST_CATEGORY_SORT_ORDER, true, null, null);
				MyPhoneManagerApiBO.getInstance().lastIndexCount = 0;
			}else if (intent.getAction().equals("category_order_fail")){
				// Puts the list back on screen with the progress bar hidden, then resets the same
				// counter.
				mCategoryExpandableListView.mListView.setEnabled(true);
				mCategoryExpandableListView.mListView.setVisibility(View.VISIBLE);
				mCategoryExpandableListView.progressBar.get().setVisibility(View.GONE);
				mCategoryExpandableListView.getAdapter().notifyDataSetChanged();
				MyPhoneManagerApiBO.getInstance().lastIndexCount = 0;

			}
			}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_app_manager_more);

		// The progress shown here is hidden at the end of onResume.
		showPuchaseListProgress();

		mTitleBarFragment = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBarPanel);
		mTitleBarFragment.setTitleBar("내 휴대폰 앱관리");
		mTitleBarFragment.setUnVisibleSearchButton();

		mTabArea = findViewById(R.id.appmanager_more_tab_area);
		mCategoryTab = (TextView)findViewById(R.id.appmanager_more_tab_category);
		mPermissionTab = (TextView)findViewById(R.id.appmanager_more_tab_permission);
		mAppListLayout = (LinearLayout)findViewById(R.id.appmanager_more_applist);

		mCategoryTab.setOnClickListener(mTabClickListener);
		mPermissionTab.setOnClickListener(mTabClickListener);

		initThumbnailConfig(this);

		// Temporary parent passed to inflate with attachToRoot false, so each inflated list gets
		// LinearLayout layout params before it is added to mAppListLayout.
		LinearLayout tempLinearLayout = new LinearLayout(this);
		tempLinearLayout.setOrientation(LinearLayout.VERTICAL);
		tempLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		mCategoryExpandableListView = (AppManagerCategoryExpandableListView) getLayoutInflater().inflate(R.layout.appmngr_category_view, tempLinearLayout, false);
		mCategoryExpandableListView.setMediator(this);

		mPermissionExpandableListView = (AppManagerPermissionExpandableListView) getLayoutInflater().inflate(R.layout.appmanager_permission_view, tempLinearLayout, false);
		mPermissionExpandableListView.setMediator(this);

		mAppListLayout.addView(mCategoryExpandableListView);
		mAppListLayout.addView(mPermissionExpandableListView);

		// A missing extra selects the category tab's view id, and findByDefault is given the
		// category tab as its default.
		int selectedIndex	= getIntent().getIntExtra(EXTRA_VIEW_PAGE, EndSNB.APP_MANAGER_CATEGORY.getViewId());
		mViewingTab			= EndSNB.findByDefault(selectedIndex, EndSNB.APP_MANAGER_CATEGORY);

		IntentFilter filter = new IntentFilter();
		filter.addAction("category_order");
		filter.addAction("category_order_fail");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

		// Both lists start out added to the layout; this call hides whichever one is not the
		// initial tab.
		switchView(mViewingTab);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 삭제한 앱에 추가하기
		if (mDeletingMyAppInfo != null) {
			MyAppInfo data = mDeletingMyAppInfo;

			// A null PackageInfo means the recorded package is no longer installed.
			final PackageInfo packageInfo = SmartPhoneCareUtil.getPackageInfo(getApplicationContext(),
					data.packageName);

			// 삭제 성공했을때
			if (packageInfo == null) {
				PhoneDataController.getInstance(this).removeInfoFromCache(data.packageName);

				// In the category tab the entry is refreshed by its stored group and child
				// position; otherwise it is looked up by package name.
				if(mCategoryExpandableListView != null && mViewingTab == EndSNB.APP_MANAGER_CATEGORY)
					mCategoryExpandableListView.doRequestCategoryRefreshTask(IAppManagerConstants.REQUEST_CATEGORY_REFRESH, false, mDeletingMyAppInfo.packageName, mDeletingMyAppInfo.groupIndex, mDeletingMyAppInfo.childIndex);
				else
					mCategoryExpandableListView.doRequestCategoryRefreshTask(IAppManagerConstants.REQUEST_CATEGORY_REFRESH_BY_PACAKGE_NAME, false, mDeletingMyAppInfo.packageName);


				// The permission tab is refreshed by package name whichever tab is showing.
				if(mPermissionExpandableListView != null)
					mPermissionExpandableListView.refreshList(mDeletingMyAppInfo.packageName);


				if(mCategoryExpandableListView != null)
					mCategoryExpandableListView.getPhoneinstallCountTextView().setText((PhoneDataController.getInstance(this).appInstallCount()+""));

				// Must run before mDeletingMyAppInfo is cleared below, since addDeleteTable does
				// nothing when it is null.
				addDeleteTable();
			}

			mDeletingMyAppInfo = null;
		}

		hidePurchaseListProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(true) may interrupt the worker thread and keeps onPostExecute from running.
		if (mCategoryExpandableListView.getTask() != null) {
			mCategoryExpandableListView.getTask().cancel(true);
		}

		if(mCategoryExpandableListView.getAdapter() != null){
			// Any exception while clearing the collection is swallowed so the rest of teardown
			// still runs.
			try {
				mCategoryExpandableListView.getAdapter().getCollection().clear();
			} catch (Exception e) {

			}
		}

		if (mPermissionExpandableListView != null && mPermissionExpandableListView.mAdapter != null) {
			mPermissionExpandableListView.mAdapter.clearPermissionGroupInfo();
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	public void initThumbnailConfig(AppManagerMoreActivity activity) {
		mImageThumbSize	= activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
		// The product is formed before dividing, so a memory class of 48 gives 1024*1024*48/3 =
		// 16,777,216 bytes, a third of that class.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(activity) / 3;	// memory 1/3.
		mImageWorker = new ThumbnailConnector(activity, mImageThumbSize);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(activity, cacheParams));
	}

	public AdjustThumbnail getImageWorker() {
		return mImageWorker;
	}

	@Override
	public void addDeleteTable() {
		// Runs the executor only while a pending uninstall target is set, passing this activity to
		// it.
		if(mDeletingMyAppInfo != null)
			AddDeletedAppAsyncTaskExecutor.addDeleteTable(this);
	}

	@Override
	public MyAppInfo getMyAppInfo() {
		return mDeletingMyAppInfo;
	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}

	@Override
	public void setMyAppInfo(MyAppInfo myAppInfo) {
		mDeletingMyAppInfo = myAppInfo;
	}
}
