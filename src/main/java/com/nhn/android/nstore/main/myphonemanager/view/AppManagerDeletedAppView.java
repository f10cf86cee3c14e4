/*
 * Shows the deleted-app history held by DeletedAppTableManager, with two sort options, a clear-all
 * button behind a confirmation dialog, and an install button on each row. setMediator must run
 * first: it calls the base class and then initColleague. initColleague binds the views, builds the
 * list adapter only when the table exists, and sets the clear button's visibility.
 * showDeletedAppList attaches the adapter, building it late if needed. refreshList refreshes the
 * data and sets the activity's flags so that the installed-app list is refreshed on the next tab
 * switch.
 */
package com.nhn.android.nstore.main.myphonemanager.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.PopularCrawlingAppListApiBO;
import com.nhn.android.nstore.common.ui.AppInfoCallBack;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.main.myphonemanager.AppmngrCheckBox;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppListAdapter;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppTableManager;
import com.nhn.android.nstore.main.myphonemanager.IColleagueView;
import com.nhn.android.nstore.stats.NClicks;

public class AppManagerDeletedAppView extends BaseMyPhoneManagerView implements IColleagueView {
	static final String GOOGLE_PLAY_URI_STR = "market://details?id=";
	ProgressBar mProgressBar = null;
	String mNoDeletedAppMsg = null;
	String mNoDeletedAppSubMsg = null;

	ViewGroup mSortInstalledArea = null;
	ViewGroup mSortDeletedArea = null;
	AppmngrCheckBox mSortDeletedCheckBox = null;
	AppmngrCheckBox mSortDeletedKoreanCheckBox = null;

	ViewGroup mDeletedListClearButtonLayout = null;

	ListView mList = null;
	LinearLayout mEmptyView = null;
	TextView mEmptyMsgTextView = null;
	TextView mEmptySubMsgTextView = null;

	public AppManagerDeletedAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initColleague() {
		super.initColleague();
		mProgressBar = (ProgressBar) this.findViewById(R.id.appmngr_progress);
		mNoDeletedAppMsg = this.getResources().getString(R.string.appmngr_no_deleted_apps_msg);
		mNoDeletedAppSubMsg = this.getResources().getString(R.string.appmngr_no_deleted_apps_sub_msg);
		mSortDeletedArea = (ViewGroup) this.findViewById(R.id.deleted_sort_area);
		mSortDeletedCheckBox = (AppmngrCheckBox) this.findViewById(R.id.checkbox_sort_deleted);
		mSortDeletedKoreanCheckBox = (AppmngrCheckBox) findViewById(R.id.checkbox_sort_deleted_korean);
		mDeletedListClearButtonLayout = (ViewGroup) findViewById(R.id.delete_list_clear_button_layout);

		// One listener serves both sort checkboxes and the clear button; it tells them apart by
		// view id.
		mSortDeletedCheckBox.setOnClickListener(mDeletedSortOptionClickListener);
		mSortDeletedKoreanCheckBox.setOnClickListener(mDeletedSortOptionClickListener);
		mDeletedListClearButtonLayout.setOnClickListener(mDeletedSortOptionClickListener);

		// 표시할 내용이 없을 경우
		mEmptyView = (LinearLayout) this.findViewById(R.id.emptyViewLayout);
		mEmptyMsgTextView = (TextView) this.findViewById(R.id.emptyMsgTextView);
		mEmptySubMsgTextView = (TextView) this.findViewById(R.id.emptySubMsgTextView);

		mList = (ListView) this.findViewById(R.id.mydelete_list);
		// DB Manager
		mDeletedAppDbManager = DeletedAppTableManager.getInstance();

		// The adapter may stay null here when the table does not exist yet. showDeletedAppList and
		// refreshList try again later.
		makeDeletedListAdapter();

		// 인기 크롤링 앱 리스트가 없다면 여기서 불러온다. 
		if (PopularCrawlingAppListApiBO.getPopularCrawlingAppList().isEmpty()) {
			PopularCrawlingAppListApiBO.getInstance().callApiPopularCrawlingAppList(mActivity);
		}
	}

	@Override
	public void clearColleague() {

	}

	@Override
	public void setMediator(Activity mediator) {
		super.setMediator(mediator);
		// initColleague runs only after the base class has taken the mediator, so view binding and
		// adapter creation always follow attachment.
		initColleague();
	}

	private void makeDeletedListAdapter() {
		if (mDeletedAppDbManager.isTableExist()) {
			mDeletedListAdapter = new DeletedAppListAdapter(mActivity, mDeletedAppDbManager, mInstallListener);
		}
		// The clear button's visibility is updated whether or not an adapter was built.
		checkClearButton();
	}

	public void showDeletedAppList() {
		setEmptyMsg();
		if (mDeletedListAdapter == null) {
			makeDeletedListAdapter();
		}
		// The adapter is attached, and the sort area shown, only when the list does not already
		// hold it, so repeated calls leave the list alone. If both are still null, nothing is
		// attached and the sort area stays hidden behind the empty view.
		if (mList.getAdapter() != mDeletedListAdapter) {
			mList.setAdapter(mDeletedListAdapter);
			mSortDeletedArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 설치 버튼 리스너 
	 */
	View.OnClickListener mInstallListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mActivity.isFinishing()) {
				return;
			}
			final String packageName = (String) v.getTag();

			checkAppStore(packageName, new AppInfoCallBack() {
				@Override
				public void success() {
					showProgressBar(false);
				}

				@Override
				public void fail() {
					showProgressBar(false);
					Toast.makeText(mActivity, "잠시 후 시도해주세요", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void empty() {
					showProgressBar(false);
					showDialogForGoGooglePlayOnUIThread(packageName, true);
				}
			});
			NClicks.send("map*d.install");
		}
	};

	public void checkClearButton() {
		// The button shows only with a manager present and at least one stored row. A null manager
		// or a count of 0 hides it.
		if (mDeletedAppDbManager != null && mDeletedAppDbManager.getCount() > 0) {
			mDeletedListClearButtonLayout.setVisibility(View.VISIBLE);
		} else {
			mDeletedListClearButtonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 삭제된 앱 리스트어댑터 반환
	 */
	public DeletedAppListAdapter getDeletedListAdapter() {
		return mDeletedListAdapter;
	}

	@Override
	public void showProgressBar(final boolean show) {
		// The change is posted through runOnUiThread, so the store-check callbacks can call this
		// from any thread. Nothing is posted once the activity is finishing.
		if (!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (show) {
						mProgressBar.setVisibility(View.VISIBLE);
					} else {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 *  표시할 내용이 없을 경우
	 */
	@Override
	protected void setEmptyMsg() {
		// The empty-view layout gets this tab's two messages each time the list is shown.
		mList.setEmptyView(mEmptyView);
		mEmptyMsgTextView.setText(mNoDeletedAppMsg);
		mEmptySubMsgTextView.setText(mNoDeletedAppSubMsg);
	}

	/**
	 * 리스트 refresh
	 */
	@Override
	public void refreshList(ListAdapter adapter) {

		// Only this view's own adapter triggers work. If both the argument and the adapter are
		// null, they match, and the adapter is built fresh.
		if (adapter == mDeletedListAdapter) { // 삭제앱탭이 리프레시 되었으면 설치 리스트도 리프레시 시켜 줘야됨
			if (mDeletedListAdapter == null) {// 삭제앱 리스트의 데이타 초기화           		
				makeDeletedListAdapter();
			} else {
				mDeletedListAdapter.refresh();
			}

			((AppManagerActivity2) mActivity).setNeedRefreshOnDeletedAppList(false);
			((AppManagerActivity2) mActivity).setNeedRefreshOnInstalledAppList(true);
		}
	}

	/**
	 * 삭제기록 정렬 클릭리스너
	 */
	OnClickListener mDeletedSortOptionClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (mActivity.isFinishing()) {
				return;
			}
			// Stays false unless a sort actually ran and reported success. Only then does the list
			// scroll back to the top.
			boolean result = false;
			switch (v.getId()) {
			case R.id.checkbox_sort_deleted:
				mSortDeletedCheckBox.setChecked(true);
				mSortDeletedKoreanCheckBox.setChecked(false);

				if (mDeletedListAdapter != null) {
					result = mDeletedListAdapter.sort(DeletedAppTableManager.DeletedAppSortOrder.DeletedOrder);
				}

				NClicks.send("map*d.date");
				break;

			case R.id.checkbox_sort_deleted_korean:
				mSortDeletedCheckBox.setChecked(false);
				mSortDeletedKoreanCheckBox.setChecked(true);

				if (mDeletedListAdapter != null) {
					result = mDeletedListAdapter.sort(DeletedAppTableManager.DeletedAppSortOrder.KoreanAlphabet);
				}

				NClicks.send("map*d.abc");

				break;

			case R.id.delete_list_clear_button_layout:
				if (mActivity.isFinishing()) {
					return;
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
				alertDialog.setTitle(R.string.appmngr_dialog_clear_deleted_list_title);
				alertDialog.setMessage(R.string.appmngr_dialog_clear_deleted_list_msg);
				alertDialog.setPositiveButton(R.string.appmngr_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mDeletedListAdapter != null) {
							// After clearList, checkClearButton reads the new row count, so the
							// button hides once the history is empty.
							mDeletedListAdapter.clearList();
							checkClearButton();
						}
					}
				});
				// A null listener means Cancel simply dismisses the dialog.
				alertDialog.setNegativeButton(R.string.appmngr_dialog_cancel, null);
				alertDialog.show();

				NClicks.send("map*d.ini");
				break;
			}

			if (result) {
				mList.setSelectionAfterHeaderView();
			}
		}
	};

}
