/*
 * Shows the phone's installed apps in a ListView backed by an AppListAdapter, with three sort
 * check boxes that act as one exclusive choice. setMediator stores the activity and then runs
 * initColleague, which binds the views, creates the adapter with the load, item, launch and delete
 * listeners, matches the check boxes to the adapter's sort order and attaches the adapter. Load
 * callbacks update the header of the AppManagerActivity2 mediator on the UI thread. Click handlers
 * open the store detail page, start the app or start the system uninstaller, and they resync the
 * list through refreshList when the package is already gone.
 */
package com.nhn.android.nstore.main.myphonemanager.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatusMonitor;
import com.nhn.android.nstore.common.ui.AppInfoCallBack;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.AppListAdapter;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivity2;
import com.nhn.android.nstore.main.myphonemanager.AppmngrCheckBox;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppListAdapter;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppTableManager;
import com.nhn.android.nstore.main.myphonemanager.IColleagueView;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.system.SystemInfo;

/**
 * 내폰에 설치된 앱 리스트를 보여주는 ViewGroup
 */
public class AppManagerTotalAppListView extends BaseMyPhoneManagerView implements IColleagueView {

	ViewGroup mSortInstalledArea = null;
	AppmngrCheckBox mSortInstalledCheckBox = null;
	AppmngrCheckBox mSortSizeCheckBox = null;
	AppmngrCheckBox mSortKoreanCheckBox = null;
	ProgressBar mProgressBar = null;

	DeletedAppListAdapter mDeletedListAdapter = null;
	DeletedAppTableManager mDeletedAppDbManager = null;
	LinearLayout mEmptyView = null;
	TextView mEmptyMsgTextView = null;
	TextView mEmptySubMsgTextView = null;

	String mNoInstalledAppMsg = null;
	String mNoInstalledAppSubMsg = null;

	/**
	 * Read and written only through the accessors at the end of the class; refreshList changes the
	 * activity's flag, not this field.
	 */
	boolean mNeedRefreshOnInstalledAppList = false;

	AppListAdapter mAppListAdapter = null;
	ListView mList = null;

	public AppManagerTotalAppListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initColleague() {

		// Bound first because showProgressBar further down uses it and the adapter is handed the
		// same ProgressBar.
		mProgressBar = (ProgressBar) findViewById(R.id.appmngr_progress);

		mSortInstalledArea = (ViewGroup) findViewById(R.id.installed_sort_area);
		mSortInstalledCheckBox = (AppmngrCheckBox) findViewById(R.id.checkbox_sort_installed);
		mSortSizeCheckBox = (AppmngrCheckBox) findViewById(R.id.checkbox_sort_size);
		mSortKoreanCheckBox = (AppmngrCheckBox) findViewById(R.id.checkbox_sort_korean);

		// All three boxes share one listener, which tells them apart by view id.
		mSortInstalledCheckBox.setOnClickListener(mInstalledSortOptionClickListener);
		mSortSizeCheckBox.setOnClickListener(mInstalledSortOptionClickListener);
		mSortKoreanCheckBox.setOnClickListener(mInstalledSortOptionClickListener);

		mList = (ListView) findViewById(R.id.myapp_list);

		mEmptyView = (LinearLayout) findViewById(R.id.emptyViewLayout);
		mEmptyMsgTextView = (TextView) findViewById(R.id.emptyMsgTextView);
		mEmptySubMsgTextView = (TextView) findViewById(R.id.emptySubMsgTextView);

		mNoInstalledAppMsg = getResources().getString(R.string.appmngr_no_installed_apps_msg);
		mNoInstalledAppSubMsg = getResources().getString(R.string.appmngr_no_installed_apps_sub_msg);

		// The bar stays visible until hidden; the item-click callbacks hide it with
		// showProgressBar(false).
		showProgressBar(true);

		// The listener fields below are field initializers, so they are already set when
		// setMediator later calls initColleague and this constructor receives them.
		mAppListAdapter = new AppListAdapter(mActivity, mAppDataLoadedListener, mItemListener, mLaunchListener,
				mDeleteListener, mProgressBar);

		// 정렬 토글 처리
		setVisibleByOrder();

		mList.setAdapter(mAppListAdapter);

		// 대상 어플리케이션인 경우 앱스토어 상세 페이지를 통해 어플정보를 보여주기 위하여
		// 크롤링 API를 통하여 대상앱들을 미리 호출한다.
		if (PopularCrawlingAppListApiBO.getPopularCrawlingAppList().isEmpty()) {
			// Fetched ahead only while the cached list is empty, so the base class's launch can
			// map a package name to a product number when an item is clicked.
			PopularCrawlingAppListApiBO.getInstance().callApiPopularCrawlingAppList(mActivity);
		}

		// FROYO 미만 버전에서는 설치순서 정렬 버튼을 감춘다.
		if (SystemInfo.isFroyoLessThan()) {
			// Hidden on platforms older than Froyo, even though setVisibleByOrder may already have
			// checked it.
			mSortInstalledCheckBox.setVisibility(View.GONE);
		}

	}

	/**
	 * 정렬 순서에 따라 체크 상태를 설정한다.
	 */
	private void setVisibleByOrder() {

		AppListAdapter.AppSortOrder sortOrder;

		// Falls back to the default order when no adapter exists yet or the adapter has no order,
		// so the switch below never sees null.
		if (mAppListAdapter == null) {
			sortOrder = AppListAdapter.AppSortOrder.defaultOrder();
		} else {
			sortOrder = mAppListAdapter.getSortOrder();
			if (sortOrder == null) {
				sortOrder = AppListAdapter.AppSortOrder.defaultOrder();
			}
		}

		boolean installCheck = false;
		boolean koreanAlphabetCheck = false;
		boolean sizeOrderCheck = false;
		// Exactly one flag becomes true; for example, SizeOrder checks only the size box and
		// clears the other two.
		switch (sortOrder) {
		case InstalledOrder:
			installCheck = true;
			break;
		case SizeOrder:
			sizeOrderCheck = true;
			break;
		case KoreanAlphabet:
			koreanAlphabetCheck = true;
			break;
		}

		mSortInstalledCheckBox.setChecked(installCheck);
		mSortSizeCheckBox.setChecked(sizeOrderCheck);
		mSortKoreanCheckBox.setChecked(koreanAlphabetCheck);
	}

	@Override
	public void clearColleague() {

	}

	@Override
	public void setMediator(Activity activity) {
		super.setMediator(activity);
		// initColleague reads mActivity through showProgressBar and the adapter, so the activity
		// must be stored by super.setMediator first.
		this.initColleague();
	}

	@Override
	public void showProgressBar(final boolean show) {

		// Posting to the UI thread lets background loaders call this; nothing is posted once the
		// activity is finishing.
		if (mActivity.isFinishing()) {
			return;
		}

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

	@Override
	public void setEmptyMsg() {

		// 리스트뷰가 비었을 때를 대비하여 Empty 메시지를 설정한다.
		mEmptyMsgTextView.setText(mNoInstalledAppMsg);
		mEmptySubMsgTextView.setText(mNoInstalledAppSubMsg);

	}

	@Override
	public void refreshList(ListAdapter adapter) {

		// Only this view's own adapter is refreshed; any other adapter passed in is ignored.
		if (adapter == mAppListAdapter) {

			// If the activity recorded changed packages, only those are refreshed and the record
			// is cleared, so the next call does a full refresh. The installed list is then marked
			// current and the deleted list marked stale.
			if (((AppManagerActivity2) mActivity).getChangedPackageNames() != null) {
				mAppListAdapter.refresh(((AppManagerActivity2) mActivity).getChangedPackageNames());
				((AppManagerActivity2) mActivity).setChangedPackageNames(null);
			} else {
				mAppListAdapter.refresh();
			}
			((AppManagerActivity2) mActivity).setNeedRefreshOnInstalledAppList(false);
			((AppManagerActivity2) mActivity).setNeedRefreshOnDeletedAppList(true);
		}
	}

	public void showInstalledAppList() {

		// 설치된 어플이 없을 때, 보여질 메시지를 설정한다.
		setEmptyMsg();

		// Reattaches the adapter only when the list is showing another one, and shows the sort
		// area again with it.
		if (mList.getAdapter() != mAppListAdapter) {
			mList.setAdapter(mAppListAdapter);
			mSortInstalledArea.setVisibility(View.VISIBLE);
		}

	}

	// 데이터 로딩 완료 이벤트 리스너
	AppListAdapter.AppDataListener mAppDataLoadedListener = new AppListAdapter.AppDataListener() {

		@Override
		public void onDataLoaded(final int size, final AppListAdapter appListAdapter) {
			// The size arrives as an int and is shown as text, so 12 apps sets the header count to
			// "12".
			if (!mActivity.isFinishing()) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((AppManagerActivity2) mActivity).mPhoneManager.getheaderGraphView().getInstalledAppNumText()
								.setText("" + size);
						((AppManagerActivity2) mActivity).mPhoneManager.getheaderGraphView().updateSummaryArea(
								appListAdapter);
					}
				});
			}
		}

		@Override
		public void onInitSortCompleted() {
			// 정렬이 완료된 후 Empty 메시지를 설정하고 EmptyView를 붙인다.
			if (mList.getAdapter() == mAppListAdapter) {
				setEmptyMsg();
				mList.setEmptyView(mEmptyView);
			}
		}

	};

	/**
	 * 내폰관리 - 설치된 앱 리스트의 Adapter Item을 클릭했을시의 이벤트 처리
	 */
	OnClickListener mItemListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mActivity.isFinishing()) {
				return;
			}

			// Item views carry the package name as their tag, while the delete button carries a
			// MyAppInfo.
			final String packageName = (String) v.getTag();

			// The base class checks the network, then requests the detail by product number or
			// package name. "empty" means the store has no entry, so a Google Play dialog is
			// offered. Each outcome hides the progress bar.
			checkAppStoreOrPopuarCrawlingApp(packageName, new AppInfoCallBack() {
				@Override
				public void success() {
					showProgressBar(false);
				}

				@Override
				public void empty() {
					showProgressBar(false);
					showDialogForGoGooglePlayOnUIThread(packageName, false);
				}

				@Override
				public void fail() {
					showProgressBar(false);
					Toast.makeText(mActivity, "잠시 후 시도해주세요", Toast.LENGTH_SHORT).show();
				}
			});

			NClicks.send("map*a.detail");
		}
	};

	OnClickListener mLaunchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mActivity.isFinishing()) {
				return;
			}

			String packageName = (String) v.getTag();
			// A null package info means the app was removed before the list synced.
			// getLaunchIntentForPackage returns null for a package with no launcher activity; then
			// nothing starts, but the click is still counted.
			if (SmartPhoneCareUtil.getPackageInfo(mActivity, packageName) != null) {
				Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);
				if (launchIntent != null) {
					mActivity.startActivity(launchIntent);
				}
				NClicks.send("map*a.exe");
			} else {
				// 이미 동기화 되기 전에 삭제된 앱이므로 동기화 하도록 한다.
				refreshList(mAppListAdapter);
			}

		}
	};

	OnClickListener mDeleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mActivity.isFinishing()) {
				return;
			}

			MyAppInfo appInfo = (MyAppInfo) v.getTag();
			// A missing tag is handled like an already removed app: the list is resynced.
			if (appInfo == null) {
				refreshList(mAppListAdapter);
			} else if (SmartPhoneCareUtil.getPackageInfo(mActivity, appInfo.packageName) != null) {

				AppKey appKey = AppKey.selectAppKeyByPackageName(appInfo.packageName);
				if (appKey != null) {
					// The package is registered with the monitor before uninstalling, but only
					// when an AppKey exists for it.
					PkgStatusMonitor.getInstance().addPkg(appKey, 3, null, null);
				}

				((AppManagerActivity2) mActivity).setDeletingMyAppInfo(appInfo);

				// The "package:" URI with ACTION_DELETE opens the system uninstall prompt. The
				// activity was given appInfo just before, so it knows which app is being deleted.
				Uri packageUri = Uri.parse("package:" + appInfo.packageName);
				Intent uninstallIntent = new Intent(android.content.Intent.ACTION_DELETE, packageUri);
				uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
				mActivity.startActivity(uninstallIntent);
				NClicks.send("map*a.del");
			} else {
				// 이미 동기화 되기 전에 삭제된 앱이므로 동기화 하도록 한다.
				refreshList(mAppListAdapter);
			}

		}
	};

	/**
	 * 설치된 앱 화면 - 정렬 옵션 체크 상태 변경 이벤트 처리
	 */
	OnClickListener mInstalledSortOptionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (mActivity.isFinishing()) {
				return;
			}

			boolean result = false;

			// Each case checks the clicked box and clears the others, so clicking an already
			// checked box keeps it checked and sorts again.
			switch (v.getId()) {
			case R.id.checkbox_sort_installed:
				mSortInstalledCheckBox.setChecked(true);
				mSortSizeCheckBox.setChecked(false);
				mSortKoreanCheckBox.setChecked(false);
				if (mAppListAdapter != null) {
					result = mAppListAdapter.sort(AppListAdapter.AppSortOrder.InstalledOrder);
				}
				NClicks.send("map*a.date");
				break;

			case R.id.checkbox_sort_size:
				mSortInstalledCheckBox.setChecked(false);
				mSortSizeCheckBox.setChecked(true);
				mSortKoreanCheckBox.setChecked(false);
				if (mAppListAdapter != null) {
					result = mAppListAdapter.sort(AppListAdapter.AppSortOrder.SizeOrder);
				}
				NClicks.send("map*a.cap");
				break;

			case R.id.checkbox_sort_korean:
				mSortInstalledCheckBox.setChecked(false);
				mSortSizeCheckBox.setChecked(false);
				mSortKoreanCheckBox.setChecked(true);
				if (mAppListAdapter != null) {
					result = mAppListAdapter.sort(AppListAdapter.AppSortOrder.KoreanAlphabet);
				}
				NClicks.send("map*a.abc");
				break;
			}

			// The list returns to the top only when sort reports true.
			if (result) {
				// 정렬 처리의 결과가 있으면, 처음부터 다시 보여주도록 리스트뷰 처리를 합니다.
				mList.setSelectionAfterHeaderView();
			}
		}
	};

	/**
	 * 설치된 패키지 전체 목록 관리를 위한 설치된 앱 리스트 어댑터 getter
	 * 
	 * @return 설치된 패키지 전체 목록 관리를 위한 설치된 앱 리스트 어댑터 getter
	 */
	public AppListAdapter getAppListAdapter() {
		return mAppListAdapter;
	}

	/**
	 * 설치된 패키지 전체 목록 관리를 위한 설치된 앱 리스트 어댑터를 setter
	 * 
	 * @param mAppListAdapter
	 *            설치된 패키지 전체 목록 관리를 위한 설치된 앱 리스트 어댑터
	 */
	public void setAppListAdapter(AppListAdapter mAppListAdapter) {
		// Only replaces the field; the new adapter is not attached to mList here, and
		// showInstalledAppList compares the list's adapter against this field.
		this.mAppListAdapter = mAppListAdapter;
	}

	/**
	 * 설치페이지(installedPage)를 새로고침(refresh)해야 하는지 여부
	 * 
	 * @return 설치페이지를 새로고침해야 하는지 여부
	 */
	public boolean isNeedRefreshOnInstalledAppList() {
		return mNeedRefreshOnInstalledAppList;
	}

	/**
	 * 설치페이지(installedPage)를 새로고침(refresh)해야 하는지 여부를 setter
	 * 
	 * @param mNeedRefreshOnInstalledAppList
	 *            설치페이지를 새로고침해야 하는지 여부
	 */
	public void setNeedRefreshOnInstalledAppList(boolean mNeedRefreshOnInstalledAppList) {
		this.mNeedRefreshOnInstalledAppList = mNeedRefreshOnInstalledAppList;
	}
}
