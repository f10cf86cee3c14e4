/*
 * Shows the user's download history in two tabs: all purchased apps, and deleted apps that can be
 * reinstalled. Paid and free checkboxes filter both tabs. onCreate registers a logout listener and
 * a DataController handler, starts a purchased-list check when one is needed, binds the tabs and
 * checkboxes, and puts a MyAppsInstalledList fragment into the body panel. getAppListCursor builds
 * the query from the selected tab and the checkbox state. DataController messages show or hide the
 * progress indicator and refresh or replace the fragment, and onDestroy unregisters both
 * listeners.
 */
package com.nhn.android.nstore.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.download.DownloadRetryDialogCheckInterface;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.main.myphonemanager.AppmngrCheckBox;
import com.nhn.android.nstore.main.optionmenu.CreateOptionMenu;
import com.nhn.android.nstore.main.optionmenu.OptionMenuLoginAfterMyAppsListListener;
import com.nhn.android.nstore.main.optionmenu.PrepareOptionMenu;
import com.nhn.android.nstore.main.optionmenu.SelectedOptionMenu;
import com.nhn.android.nstore.main.view.MyAppsInstalledList;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;

public class MyAppsDownloadActivity extends NStoreBaseActivity implements DownloadRetryDialogCheckInterface {
	private static final String TAG = "appstore/MyAppsDownloadActivity";

	/**
	 * Text used in a tab label in place of any count of 100 or more.
	 */
	private final String MAX_COUNT = "99+";

	/** 처음 선택할 탭의 view id를 담는 Intent 키 */
	private static final String EXTRA_VIEW_PAGE = "EXTRA_VIEW_PAGE";

	/**
	 * Tab labels: which one is selected decides the list getAppListCursor queries, and
	 * setCheckBoxAppCount writes the counts into them.
	 */
	public TextView mAllAppTab;
	public TextView mDeletedAppTab;

	/**
	 * Paid and free filters; each click flips one and rebuilds the fragment list, and both states
	 * go into the cursor query.
	 */
	public AppmngrCheckBox mPayAppCheckBox;
	public AppmngrCheckBox mFreeAppCheckBox;

	/**
	 * Tab currently shown, taken from the intent extra in onCreate and changed by tab clicks.
	 */
	public EndSNB mViewingTab;

	private View mTabArea;

	/** 로그인 후 처리 */
	public boolean mIsAfterLogin;

	/**
	 * Pixel size read from the thumbnail_size dimension and handed to ThumbnailConnector.
	 */
	private int mImageThumbSize;

	/**
	 * Created in initThumbnailConfig at the end of onCreate, so getImageWorker returns null before
	 * then.
	 */
	public AdjustThumbnail mImageWorker;

	/**
	 * List fragment in bodyPanel; the update handler may replace it, so every use checks it for
	 * null.
	 */
	private MyAppsInstalledList mFragment;

	/**
	 * Closes the activity when a logout event arrives; onCreate registers it and onDestroy removes
	 * it.
	 */
	AppstoreLoginEventListener mBGLoginEventListener = new AppstoreLoginEventListener() {

		@Override
		public boolean onShowLoginActivity() {
			return false;
		}

		@Override
		public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
			switch (eventCode) {
			case EVENT_LOGOUT:
				MyAppsDownloadActivity.this.finish();
				break;
			default:
				break;
			}

		}

		@Override
		public void onLoginCookieClear() {
		}
	};

	/**
	 * Receives DataController update events. Returning false lets the Handler's own handleMessage
	 * run as well.
	 */
	Handler mDataUpdateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case DataController.EVENT_PURCHASELIST_UPDATE_START:
				// The progress indicator is shown for a starting update only while mIsVisible is
				// true.
				if (mIsVisible) {
					showPuchaseListProgress();
				}
				break;
			case DataController.EVENT_UPDATE_EXIST:
				hidePurchaseListProgress();
				break;
			case DataController.EVENT_PURCHASELIST_UPDATE_END:
				hidePurchaseListProgress();
				// When not visible, a new list fragment replaces the body panel and is stored
				// in mFragment.
				if (mIsVisible == false) {
					MyAppsInstalledList downloadFragment = new MyAppsInstalledList();
					mFragment = downloadFragment;
					willSwitchFragment(R.id.bodyPanel, downloadFragment, "replace");

				} else {
					// A fragment with no adapter is replaced by a new one before the deleted-app
					// refresh runs.
					if (mFragment == null || mFragment.getAdapter() == null) {
						mFragment = new MyAppsInstalledList();
						setChangeList(mFragment);
					}
					if (mFragment != null) {
						mFragment.refreshDeletedApp();
						// Device profiles are requested only once the deleted-app cursor exists.
						if (mFragment.mDeletedAppCursor != null) {
							mFragment.getDeviceProfiles();
						}

					}

				}
				hidePurchaseListProgress();
				break;
			}
			return false;
		}
	});

	/**
	 * 선택된 탭과 유료 / 무료 체크 박스 상태에 따른 cursor 반환
	 */
	public Cursor getAppListCursor() {
		Cursor appListCursor = null;
		// Returns null until onCreate has bound the tab and checkbox views.
		if (mAllAppTab == null || mPayAppCheckBox == null || mFreeAppCheckBox == null) {
			return null;
		}
		// Example: with the All tab selected, paid checked and free unchecked, this calls
		// getPurchasedListByFilter(true, false).
		if (mAllAppTab.isSelected()) {
			appListCursor = NStoreBaseDataConnector.getPurchasedListByFilter(mPayAppCheckBox.isChecked(),
					mFreeAppCheckBox.isChecked());
		} else {
			appListCursor = NStoreBaseDataConnector.getDeletedListByFilter(mPayAppCheckBox.isChecked(),
					mFreeAppCheckBox.isChecked());
		}

		return appListCursor;

	}

	/**
	 * 탭에 앱 개수 표시
	 * 
	 * @param allCount
	 * @param deletedCount
	 */
	public void setCheckBoxAppCount(final int allCount, final int deletedCount) {
		if (mAllAppTab != null) {
			// Example: 42 gives "전체 (42)" and 150 gives "전체 (99+)". A negative count leaves the
			// label unchanged.
			if (0 <= allCount && allCount < 100) {
				mAllAppTab.setText("전체" + " (" + allCount + ")");
			} else if (allCount >= 100) {
				mAllAppTab.setText("전체" + " (" + MAX_COUNT + ")");
			}
		}
		if (mDeletedAppTab != null) {
			if (0 <= deletedCount && deletedCount < 100) {
				mDeletedAppTab.setText("다시설치 가능" + " (" + deletedCount + ")");
			} else if (deletedCount >= 100) {
				mDeletedAppTab.setText("다시설치 가능" + " (" + MAX_COUNT + ")");
			}
		}
	}

	private void setChangeList(Fragment fragment) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.bodyPanel, fragment);
		try {
			// commitAllowingStateLoss lets the swap run even after the activity state has been
			// saved, where commit would throw; the change can then be lost on restore.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsAfterLogin = getIntent().getBooleanExtra("isAfterLogin", false);

		setContentView(R.layout.appstore_my_download_list);

		LoginManager.getInstance().addLoginEventListener(mBGLoginEventListener);
		// Starts a purchased-list check only when the user is logged in and no update is already
		// running.
		if (!DataController.getInstance().isProcessing() && LoginManager.getInstance().isLoggedIn()) {
			DataController.getInstance().checkPurchasedList(true);
		}

		// The cast relies on the layout holding an AppstoreCommonTitleBar in titleBarPanel.
		AppstoreCommonTitleBar Titlefragment = (AppstoreCommonTitleBar) getSupportFragmentManager()
				.findFragmentById(R.id.titleBarPanel);
		Titlefragment.setTitleBar("다운로드 내역");
		Titlefragment.setNClicksId("dwn.back");

		mTabArea = findViewById(R.id.download_tab_area);
		mAllAppTab = (TextView) findViewById(R.id.download_tab_all);
		mDeletedAppTab = (TextView) findViewById(R.id.download_tab_deleted);
		mAllAppTab.setOnClickListener(mTabClickListener);
		mDeletedAppTab.setOnClickListener(mTabClickListener);

		// A missing extra gives the DOWNLOAD_ALL view id, and DOWNLOAD_ALL is also passed as the
		// default for the lookup.
		int snbViewId = getIntent().getIntExtra(EXTRA_VIEW_PAGE, EndSNB.DOWNLOAD_ALL.getViewId());
		mViewingTab = EndSNB.findByDefault(snbViewId, EndSNB.DOWNLOAD_ALL);
		EndSNB.setSelected(mTabArea, mViewingTab);

		mPayAppCheckBox = (AppmngrCheckBox) findViewById(R.id.download_filter_pay);
		mFreeAppCheckBox = (AppmngrCheckBox) findViewById(R.id.download_filter_free);
		mPayAppCheckBox.setOnClickListener(mCheckBoxClickListener);
		mFreeAppCheckBox.setOnClickListener(mCheckBoxClickListener);

		// Registered after the views are bound, because the handler touches the tabs and the
		// fragment.
		DataController.getInstance().addListener(mDataUpdateHandler);

		// If an update is already running, its start event may have passed, so the progress
		// indicator is shown here.
		if (DataController.getInstance().mDataProcessing) {
			showPuchaseListProgress();
		}

		if (mFragment == null) {
			mFragment = new MyAppsInstalledList();
			setChangeList(mFragment);
		}

		initThumbnailConfig();
	}

	private void initThumbnailConfig() {
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
		ImageCache.ImageCacheParams _imageParams = new ImageCache.ImageCacheParams();
		// Integer math, multiplied before dividing. Example: a memory class of 48 gives
		// 1024*1024*48/3 = 16777216 bytes.
		_imageParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
		mImageWorker = new ThumbnailConnector(this, mImageThumbSize);
		mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, _imageParams));
	}

	public SimpeThumbnailDownloader getImageWorker() {
		return mImageWorker;
	}

	@Override
	protected void onResume() {
		// Shows the progress indicator again on return if an update is still running, since
		// onPause hid it.
		if (DataController.getInstance().mDataProcessing) {
			showPuchaseListProgress();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		hidePurchaseListProgress();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters both listeners so no more callbacks reach the destroyed activity.
		DataController.getInstance().removeListener(mDataUpdateHandler);
		LoginManager.getInstance().removeLoginEventListener(mBGLoginEventListener);
		super.onDestroy();
	}

	private View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each branch updates mViewingTab and the tab highlight. After the switch the fragment
			// resets to the unfiltered list and scrolls to the top.
			switch (view.getId()) {
			case R.id.download_tab_all:
				mViewingTab = EndSNB.DOWNLOAD_ALL;
				EndSNB.setSelected(mTabArea, mViewingTab);

				NClicks.send("dwn.all");
				break;
			case R.id.download_tab_deleted:
				mViewingTab = EndSNB.DOWNLOAD_DELETED;
				EndSNB.setSelected(mTabArea, mViewingTab);
				// The deleted tab reloads the deleted-app data before the list is reset below.
				if (mFragment != null) {
					mFragment.refreshDeletedApp();
				}

				NClicks.send("dwn.reins");
				break;
			}

			if (mFragment != null) {
				mFragment.showNonFilterList();
				if (mFragment.mListView != null) {
					mFragment.mListView.setSelectionAfterHeaderView();
				}
			}
		}
	};

	/**
	 * 무료 / 유료 선택시 이벤트 처리
	 */
	private View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The checkbox state is flipped here, and the analytics id sent reflects the new
			// state; after that the fragment list is rebuilt with the new filter.
			switch (view.getId()) {
			case R.id.download_filter_pay:
				mPayAppCheckBox.toggle();
				NClicks.send(mPayAppCheckBox.isChecked() ? "dwn.payon" : "dwn.payoff");
				break;
			case R.id.download_filter_free:
				mFreeAppCheckBox.toggle();
				NClicks.send(mFreeAppCheckBox.isChecked() ? "dwn.freeon" : "dwn.freeoff");
				break;
			default:
				break;
			}
			if (mFragment != null) {
				mFragment.refreshList();
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CreateOptionMenu.createOption(menu, this);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		PrepareOptionMenu.prepareMenu(menu, this);
		return true;
	}

	/**
	 * Built with this activity when the field is set and passed to menu handling; removed again
	 * when login is cancelled.
	 */
	private OptionMenuLoginAfterMyAppsListListener optionMenuLoginAfterMyAppsListListener = OptionMenuLoginAfterMyAppsListListener
			.newInstance(this);

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SelectedOptionMenu.processMenu(item, this, optionMenuLoginAfterMyAppsListListener);

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Any result other than RESULT_CANCELED keeps the listener registered.
		case 6000:
			// 로그인 취소 시 리스너 해제
			if (resultCode == RESULT_CANCELED) {
				LoginManager.getInstance().removeLoginEventListener(optionMenuLoginAfterMyAppsListListener);
			}
			break;
		// Asks AppEndPageLauncher to request the app end page info again.
		case 3001:
			AppEndPageLauncher.requestAppEndInfoByCallBack(this);
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public AlertDialog getAlertDialog() {
		// The retry dialog is stored on the fragment, so there is none while no fragment exists.
		return mFragment != null ? mFragment.downloadDialog : null;
	}

	@Override
	public void setDownloadDialog(AlertDialog downloadDialog) {
		if (mFragment != null) {
			// Without a fragment the dialog is not stored anywhere.
			mFragment.downloadDialog = downloadDialog;
		}
	}

	@Override
	public boolean isAllDownload() {
		// Always false on this screen.
		return false;
	}

}
