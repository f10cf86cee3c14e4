/*
 * Hosts the phone app manager screen built by an AppManagerViewController, which holds the
 * installed-app list, the deleted-app list and a header count. onCreate reads the launch extras
 * and builds the controller. onResume finishes a pending uninstall recorded through
 * setDeletingMyAppInfo, refreshes the header count and asks both list adapters to re-sync.
 * onDestroy finishes the adapters, cancels the add-deleted task and resets the shared
 * MyPhoneManagerApiBO singleton. The refresh flags and changed package names are kept here for
 * other components to read and set.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.main.AddDeletedAppAsyncTask;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.MyPhoneManagerApiBO;
import com.nhn.android.nstore.main.myphonemanager.controller.AppManagerViewController;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;

import java.util.List;

public class AppManagerActivity2 extends NStoreBaseActivity implements IAppManagerConstants {
	public AppManagerViewController mPhoneManager = null;
	private int currentIndex = 0;
	/**
	 * Set before leaving for an uninstall; onResume checks it once and clears it whether or not
	 * the package was removed.
	 */
	MyAppInfo mDeletingMyAppInfo = null;
	boolean mNeedRefreshOnInstalledAppList = false;
	boolean mNeedRefreshOnDeletedAppList = false;
	List<String> mChangedPackageNames = null;
	AddDeletedAppAsyncTask mAddDeletedAppTask = null;
	private String order = null;

	/**
	 * Runs after AddDeletedAppAsyncTask finishes and re-checks the deleted-app view's clear
	 * button.
	 */
	AddDeletedAppAsyncTask.PostExecuteCallback postExecuteCallback = new AddDeletedAppAsyncTask.PostExecuteCallback() {
		@Override
		public void postExecute() {
			mPhoneManager.getDeleteAppView().checkClearButton();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmanager_root_view);

		// This is -1 when the activity is started without a "current_index" extra; both launcher
		// overloads supply one.
		currentIndex = getIntent().getIntExtra("current_index", -1);

		// Null when the activity is started through the launcher overload that takes only an
		// install count.
		order = getIntent().getStringExtra("order");

		IntentFilter fillter = new IntentFilter();
		fillter.addAction("category_order");
		// Registered on the local broadcast manager, so onDestroy must unregister it with the same
		// manager.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, fillter);

		initView(order);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private void initView(String order) {
		// The controller's activity and thumbnail config are assigned before the root layout is
		// looked up and combineLayout() runs.
		mPhoneManager = new AppManagerViewController();
		mPhoneManager.mActivity = this;
		mPhoneManager.initThumbnailConfig(this);

		mPhoneManager.mMainLayout = (LinearLayout) this.findViewById(R.id.appmanager_root_layout);

		mPhoneManager.combineLayout();

		AppstoreCommonTitleBar titleBarFragment = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBarPanel);
		titleBarFragment.setTitleBar(getResources().getString(R.string.appmngr_title));
		titleBarFragment.setUnVisibleSearchButton();

		titleBarFragment.setNClicksId("map.back");

	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mDeletingMyAppInfo != null) {
			MyAppInfo data = mDeletingMyAppInfo;

			final PackageInfo packageInfo = SmartPhoneCareUtil.getPackageInfo(getApplicationContext(), data.packageName);

			// A null PackageInfo means the package is no longer installed, so it is dropped from
			// the cache and both lists are refreshed. If it is still installed, only the pending
			// record is cleared.
			if (packageInfo == null) {
				PhoneDataController.getInstance(this).removeInfoFromCache(data.packageName);

				// 삭제한 앱 탭에 새로 리스트 만들기
				mPhoneManager.getDeleteAppView().refreshList(mPhoneManager.getDeleteAppView().getDeletedListAdapter());


				// adding deletedApp to Table
				mAddDeletedAppTask = new AddDeletedAppAsyncTask(this, postExecuteCallback);
				// The deleted MyAppInfo goes to a background task; onDestroy cancels the task if
				// it is still held.
				mAddDeletedAppTask.execute(data);

				// 전체보기 히스토리 리스트 남아있으면,
				if (mPhoneManager.getTotalAppListView() != null) {
					mPhoneManager.getTotalAppListView().refreshList(mPhoneManager.getTotalAppListView().getAppListAdapter());
				}

			}

			mDeletingMyAppInfo = null;
		}

		// 헤더 숫자 바꿔주기
		if (mPhoneManager.getheaderGraphView() != null) {
			// The count is read from PhoneDataController on each resume, so it follows installs or
			// removals made while paused.
			mPhoneManager.getheaderGraphView().getInstalledAppNumText().setText((PhoneDataController.getInstance(this).appInstallCount() + ""));
		}

		if (mPhoneManager.getDeleteAppView().getDeletedListAdapter() != null) {

			DeletedAppListAdapter.OnDataChangedListener OnDataChangedListener = new DeletedAppListAdapter.OnDataChangedListener() {

				@Override
				public void onChanged(final List<String> changedList) {
					mNeedRefreshOnInstalledAppList = true;

					// The first changed list is kept by reference and later lists are appended
					// into it. Names accumulate until a caller resets them with
					// setChangedPackageNames.
					if (mChangedPackageNames != null)
						mChangedPackageNames.addAll(changedList);
					else
						mChangedPackageNames = changedList;

					if (mPhoneManager.getTotalAppListView().getAppListAdapter() != null) {
						mPhoneManager.getTotalAppListView().refreshList(mPhoneManager.getTotalAppListView().getAppListAdapter());
					}

					mPhoneManager.getDeleteAppView().checkClearButton();
				}
			};
			mPhoneManager.getDeleteAppView().getDeletedListAdapter().adjustDataAsync(OnDataChangedListener);
		}

		if (mPhoneManager.getTotalAppListView().getAppListAdapter() != null) {
			mPhoneManager.getTotalAppListView().getAppListAdapter().adjustDataAsync();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each adapter is finished and then set to null in its view, so the null checks in
		// onResume and here skip it afterwards.
		if (mPhoneManager.getTotalAppListView().getAppListAdapter() != null) {
			mPhoneManager.getTotalAppListView().getAppListAdapter().finish();
			mPhoneManager.getTotalAppListView().setAppListAdapter(null);
		}

		if (mPhoneManager.getDeleteAppView().getDeletedListAdapter() != null) {
			mPhoneManager.getDeleteAppView().getDeletedListAdapter().finish();
			mPhoneManager.getDeleteAppView().setDeletedListAdapter(null);
		}

		if (mAddDeletedAppTask != null) {
			mAddDeletedAppTask.cancel(true);
			mAddDeletedAppTask = null;
		}

		// MyPhoneManagerApiBO is a singleton shared beyond this activity. Its paging counter and
		// collection are reset here rather than left to carry over.
		MyPhoneManagerApiBO.getInstance().lastIndexCount = 0;

		if (MyPhoneManagerApiBO.getInstance().collection.size() > 0) {
			MyPhoneManagerApiBO.getInstance().collection.clear();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

	}

	public MyAppInfo getDeletingMyAppInfo() {
		return mDeletingMyAppInfo;
	}

	public void setDeletingMyAppInfo(MyAppInfo mAppInfo) {
		this.mDeletingMyAppInfo = mAppInfo;
	}

	public List<String> getChangedPackageNames() {
		return mChangedPackageNames;
	}

	public void setChangedPackageNames(List<String> mChangedPackageNames) {
		this.mChangedPackageNames = mChangedPackageNames;
	}

	public boolean isNeedRefreshOnInstalledAppList() {
		return mNeedRefreshOnInstalledAppList;
	}

	public void setNeedRefreshOnInstalledAppList(boolean mNeedRefreshOnInstalledAppList) {
		this.mNeedRefreshOnInstalledAppList = mNeedRefreshOnInstalledAppList;
	}

	public boolean isNeedRefreshOnDeletedAppList() {
		return mNeedRefreshOnDeletedAppList;
	}

	public void setNeedRefreshOnDeletedAppList(boolean mNeedRefreshOnDeletedAppList) {
		this.mNeedRefreshOnDeletedAppList = mNeedRefreshOnDeletedAppList;
	}


	public String getOrder() {
		return this.order;
	}

}
