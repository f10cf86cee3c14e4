/*
 * Hosts an expandable list of permission groups for AppManagerMoreActivity. setMediator casts the
 * activity, binds the views, and builds and attaches the adapter. refreshList(String) then reloads
 * the whole adapter. The base class's progress, empty-message and ListAdapter refresh hooks do
 * nothing here.
 */
package com.nhn.android.nstore.main.myphonemanager.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.myphonemanager.AppManagerMoreActivity;
import com.nhn.android.nstore.main.myphonemanager.AppManagerPermissionExpandableListAdapter;

public class AppManagerPermissionExpandableListView extends BaseMyPhoneManagerView {
	public ProgressBar mProgress = null;
	public ExpandableListView mListView = null;
	public AppManagerPermissionExpandableListAdapter mAdapter = null;
	public TextView mEmptyTextView = null;
	public AppManagerMoreActivity mActivity = null;

	public AppManagerPermissionExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMediator(Activity mediator) {
		super.setMediator(mediator);
		// This typed reference gives access to getImageWorker. The cast throws for any other
		// activity type.
		mActivity = (AppManagerMoreActivity) mediator;
		initView();
	}

	private void initView() {
		mEmptyTextView = (TextView) findViewById(R.id.permission_emptyview);
		mProgress = (ProgressBar) findViewById(R.id.permission_progress);
		mListView = (ExpandableListView) findViewById(R.id.permission_listview);
		// A null indicator removes the default expand/collapse arrow from group rows.
		mListView.setGroupIndicator(null);
		mAdapter = new AppManagerPermissionExpandableListAdapter(mActivity, mListView, mActivity.getImageWorker());
		// Group info is loaded before the adapter is attached, so the first layout already sees
		// it.
		mAdapter.initPermissionGroupInfo();
		mListView.setAdapter(mAdapter);
		
	}

	public void refreshList(String pkgName) {
		// The package name is only checked for null. The whole adapter is refreshed, not a single
		// package.
		if (mAdapter == null || pkgName == null) {
			return;
		}
		
		mAdapter.refresh();
	}

	@Override
	protected void showProgressBar(boolean visible) {

	}

	@Override
	protected void setEmptyMsg() {
	}

	
	@Override
	protected void refreshList(ListAdapter listAdapter) {

	}
}
