/*
 * Shows the download-manager list of app downloads from a database cursor and routes each row's
 * button to resume, pause, cancel, install or launch actions. onCreateView wires a
 * DownloadItemManagerInterface from DownloadItemManagerSelector with this fragment, a refresh
 * Handler, a retry handler and a fail handler, then builds a vertical layout holding an
 * empty-state view and the list. State changes funnel into refreshList, which corrects stale
 * statuses, requeries, feeds the adapter and updates the host activity's tab count. Starting a
 * download first shows a file-size check dialog, or fetches the device profile when no size is
 * stored. Lifecycle callbacks start and stop the manager's progress thread and release its
 * receiver and the adapter on destroy.
 */
package com.nhn.android.nstore.main.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.download.DialogListener;
import com.nhn.android.download.DownloadFileSizeCheckDialog;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadItemManagerSelector;
import com.nhn.android.download.DownloadRetryDefaultHandler;
import com.nhn.android.download.DownloadRetryHandler;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.download.ScreenFilterCheckInterface;
import com.nhn.android.download.WindowObscuredCheckTouchListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.bo.PkgStatusMonitor;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.ui.NStoreFragment;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfileConnector;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.widget.ProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This instance is handed to WindowObscuredCheckTouchListener in onCreateView; the two interface
 * methods at the end report the resume flag and the host activity.
 */
public class MyAppsDownloadManagerList extends NStoreFragment implements ScreenFilterCheckInterface {

	private static final String TAG = "appstore/MyAppsDownloadManagerList";

	/**
	 * Given to serviceStart; onStart dereferences mDownloadItemManager, which is assigned just
	 * before serviceStart is called.
	 */
	private final PrepareCallback mPrepareCallback = new PrepareCallback() {

		@Override
		public void onStart() {
			mDownloadItemManager.restartProgressThread();
			hideProgress();
		}

		@Override
		public void onStop() {

			hideProgress();
		}
	};

	/**
	 * Set true in resume() and false in pause() and onDestroy(); exposed through isResume().
	 */
	private boolean isResume;
	/**
	 * Set by every startDownloadAction call and cleared in resume(); while set,
	 * countingDownloadingItem skips its purge of downloading items.
	 */
	private boolean isDownloadStarted;

	private DownloadItemManagerInterface mDownloadItemManager;

  private View.OnTouchListener mTouchListener;

	/**
	 * Shared with both the manager and the adapter, so any message they post triggers a full
	 * refreshList; the no-argument Handler binds to the looper of the thread that constructs the
	 * fragment.
	 */
	public Handler refreshObserver = new Handler() {
		public void handleMessage(Message msg) {
			refreshList();
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("storePackagerManger.PKG_REMOVE");

		mTouchListener = new WindowObscuredCheckTouchListener(this).getTouchListener();

		// The manager must be assigned before serviceStart, because mPrepareCallback.onStart uses
		// it.
		mDownloadItemManager = DownloadItemManagerSelector.getInstance(getActivity());
		mDownloadItemManager.setFragment(this);
		mDownloadItemManager.setDownloadStateFilter(2);
		mDownloadItemManager.serviceStart(mPrepareCallback);
		mDownloadItemManager.setRefreshObserver(refreshObserver);
		mDownloadItemManager.registerReceiver();

		// Must run before setDownloadRetryHandler below; it builds the handler only once, so a
		// recreated view reuses the same instance.
		makeDownloadRetryHandler();

		mDownloadItemManager.setDownloadRetryHandler(downloadRetryHandler);
		mDownloadItemManager.setDownloadFailCallBackHandler(downloadFailCallBackHandler);
		// noItemView is added first and the list container second, so setEmptyView only toggles
		// the empty view and leaves the list in place.
		layout = new LinearLayout(container.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		noItemView = inflater.inflate(R.layout.appstore_download_manager_noitem, null);
		layout.addView(noItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		

		View listView = setListView(inflater, container.getContext());
		// The adapter is created inside setListView; only when it reports downloading items is
		// true passed to setInstallItem.
		if (adapter != null && adapter.mDownloadingItemCount > 0) {
			mDownloadItemManager.setInstallItem(true);
		}

		// setListView returns the outer layout, so the fragment's root is the empty view plus the
		// list, not the list alone.
		return listView;
	}

	/**
	 * refreshCursor runs first so the query that follows already sees corrected statuses; the row
	 * count then decides whether the empty view is shown.
	 */
	private View setListView(LayoutInflater inflater, Context context) {
		Cursor cursor = null;
		refreshCursor();
		cursor = NStoreBaseDataConnector.getDownloadingListForDownloadManager();
		setDownloadManagerView(context, cursor);
		try {
			if (cursor != null && cursor.getCount() > 0) {
				setEmptyView(View.GONE);
			} else {
				setEmptyView(View.VISIBLE);
			}
		} catch (Exception e) {
			NLogger.e(TAG, "onCreateView Error", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return layout;
	}

	@SuppressWarnings("deprecation")
	private void setDownloadManagerView(Context context, Cursor cursor) {
		((MyAppsUpdateActivity)getActivity()).setDownloadManagerTabCount(cursor);
		LayoutInflater mInflater = getLayoutInflater(null); 
		View convertView = getDownloadManagerListView(mInflater, context, cursor);
		layout.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * For each row whose status says a downloaded file exists but DownloadFileUtils finds no file,
	 * the status is reset to the cancel status for that package. Example: a row in a file-exists
	 * status whose file was deleted is reverted, so the next query no longer shows it as
	 * downloaded.
	 */
	public void refreshCursor(){
		Cursor cursor = NStoreBaseDataConnector.getDownloadingListForDownloadManager();
		int originalProductIdIndex;
		int pkgInstallStatusIndex;
		int pkgNameIndex;

		String originalProductId;
		int pkgInstallStatus;
		String pkgName;
		if(cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// getColumnIndex returns -1 for a missing column, so the query must include these
				// three columns.
				originalProductIdIndex = cursor.getColumnIndex("originalProductId");
				pkgInstallStatusIndex = cursor.getColumnIndex("installStatus");
				pkgNameIndex = cursor.getColumnIndex("pkgName");

				originalProductId = cursor.getString(originalProductIdIndex);
				pkgInstallStatus = cursor.getInt(pkgInstallStatusIndex);
				pkgName = cursor.getString(pkgNameIndex);

				if(PkgStatus.isPkgStatusFileExist(pkgInstallStatus) && !DownloadFileUtils.isExist(originalProductId)) {
					StorePackageManager.getInstance().setPkgInstallStatus(originalProductId, NStoreBaseDataConnector.getPkgStatusWhenCancel(pkgName));
				}
			}
		}
		if (cursor != null)
			cursor.close();
	}

	@SuppressWarnings("deprecation")
	private View getDownloadManagerListView(LayoutInflater mInflater, Context context, Cursor cursor) {

		View convertView = mInflater.inflate(R.layout.appstore_download_manager_downloading_fragment, null);

		mListView = (ListView) convertView.findViewById(R.id.downloading_listView);

		adapter = new DownloadManagerAdapter(context, cursor, mDownloadItemManager);
		adapter.setActivity(getActivity());
		adapter.setRefreshObserver(refreshObserver);
		adapter.setButtonClickListener(mProgressButtonClickListener);
    adapter.setOnTouchListener(mTouchListener);
    mListView.setAdapter(adapter);

		return convertView;
	}

	/**
	 * Pauses through the manager, then refreshes at once so the row shows its new state.
	 */
	private void pauseDownload(ProgressButton view) {
		pauseItem(view.mAppKey);
		refreshList();
	}

	private void pauseItem(String productId) {
		mDownloadItemManager.pauseItem(productId);
	}

	private void stopDownload(ProgressButton view) {
		stopDownload(view.mAppKey);
	}

	/**
	 * Order: drop the item from the manager's queue, delete any partial file, reset the status to
	 * the cancel status for its AppKey, set the download id to -1L, then refresh.
	 */
	private void stopDownload(String productId) {
		mDownloadItemManager.removeItem(productId);
		DownloadFileUtils.removeFileIfExist(productId);

		AppKey appKey = AppKey.selectAppKeyByAppId(productId);
		int status = NStoreBaseDataConnector.getPkgStatusWhenCancel(appKey);
		StorePackageManager.getInstance().setPkgInstallStatus(appKey, status);
		StorePackageManager.getInstance().setDownloadId(productId, -1L);

		refreshList();
	}

	/**
	 * Does nothing when no AppKey matches the id. A non-empty path to an existing file leads to
	 * installation; otherwise a toast is shown, status is set to 0, the download id to -1L, and
	 * the list refreshed.
	 */
	private void processInstall(String productId) {
		AppKey appKey = AppKey.selectAppKeyByAppId(productId);
		if(appKey != null){
			String fileName = StorePackageManager.getInstance().getFileName(appKey);
			String filePath = DownloadFileUtils.getFilePath(getActivity(), fileName);
			if (!TextUtils.isEmpty(filePath) && (filePath == null || new File(filePath).exists())) {
				boolean bRet = mDownloadItemManager.startInstallAll(productId);
				// When startInstallAll returns false, status 0 is stored and a progress refresh is
				// posted instead of a full list refresh.
				if(!bRet){
					StorePackageManager.getInstance().setPkgInstallStatus(appKey, 0);
					mDownloadItemManager.postRefreshProgress();	
				}
			}else{
				Toast.makeText(getActivity(), "설치파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
				StorePackageManager.getInstance().setPkgInstallStatus(appKey, 0);
				StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), -1L);
				refreshList();
			}
		}
	}

	/**
	 * Overload taking a ProgressButton; launches the installed package through its launch intent,
	 * and shows the same toast whether no launch intent exists or the launch throws
	 * ActivityNotFoundException.
	 */
	private void startActivity(ProgressButton view) {
		AppKey appKey = AppKey.selectAppKeyByAppId(view.mAppKey);
		if(appKey != null) {
			String pkgName = appKey.mPkgName;
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
			if ( intent != null ) {
				try{
					getActivity().startActivity(intent);
				}catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), "존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Dispatches by view id: the progress button acts on its current state, the delete button
	 * cancels the download whose id is in its tag, other ids are ignored.
	 */
	private View.OnClickListener mProgressButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			int buttonState;

			switch (id) {
			case R.id.download_manager_progress:
				ProgressButton view = (ProgressButton)v;
				buttonState = view.getButtonState();
				switch (buttonState) {
				case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED:
					startDownloadAction(view.mAppKey, view);
					NClicks.send("inu*i.resume");
					break;

				case ProgressButton.PROGRESS_BUTTON_STATE_RUN:
					startActivity(view);
					break;

				case ProgressButton.PROGRESS_BUTTON_STATE_UPDATE:
				case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD:
					startDownloadAction(view.mAppKey, view);
					break;

				case ProgressButton.PROGRESS_BUTTON_STATE_WAITING:
					stopDownload(view);
					break;

				case ProgressButton.PROGRESS_BUTTON_STATE_INSTALL:
					processInstall(view.mAppKey);
					NClicks.send("inu*i.install");
					break;

				// Every state not listed above falls here and pauses the download.
				default:
                    pauseDownload(view);
					NClicks.send("inu*i.pause");
					break;
				}
				break;

			case R.id.download_manager_deletebutton:
				// The cast expects the delete button's tag to hold the product id as a String.
				String productId = (String) v.getTag();
				stopDownload(productId);
				NClicks.send("inu*i.del");
				break;

			default:
				break;
			}

		}
	};

	/**
	 * msg.obj carries the product id; the id leaves mProcessingList only when its stored status
	 * equals 10 and the list is non-empty.
	 */
	private Handler downloadFailCallBackHandler = new Handler () {
		public void handleMessage(Message msg) {
			String productId = (String) msg.obj;
			if(StorePackageManager.getInstance().getPkgInstallStatus(productId) == 10) {
				if(mProcessingList != null && !mProcessingList.isEmpty()) {
					NLogger.i(TAG, "paused item remove from list");
					mProcessingList.remove(productId);
				}
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Rebuilt by countingDownloadingItem and trimmed by downloadFailCallBackHandler.
	 */
	private List<String> mProcessingList = new ArrayList<String>();
	private View noItemView = null;
	LinearLayout layout = null;
	private DownloadManagerAdapter adapter;
	private ListView mListView;
	private DownloadRetryDefaultHandler downloadRetryHandler;

	private void setEmptyView(int visibility) {
  		if(noItemView != null)
  			noItemView.setVisibility(visibility);
  	}

	// retry 적용
	private void makeDownloadRetryHandler() {
		// The retry path calls startDownloadAction with a null view, so no button state is changed
		// on retry; fail takes no action.
		if(downloadRetryHandler == null) {
			downloadRetryHandler = new DownloadRetryDefaultHandler(getActivity(), TAG, new DownloadRetryHandler.DownloadRetryListener() {

				@Override
				public void retry(String appKey) {
					startDownloadAction(appKey, null);
				}

				@Override
				public void fail(String appKey) {

				}
			});
		}
	}

	/**
	 * Requests the device profile asynchronously and returns false right away. In the callback the
	 * checks run in order: SDK, terminal, network vendor, selling; the first failure disables the
	 * button, stores a service status, shows a toast, closes the connector and refreshes.
	 */
	private boolean getDeviceProfile(final String productId, final ProgressButton view) {
		AppDeviceProfileConnector deviceProfileConnector = new AppDeviceProfileConnector();
		deviceProfileConnector.requestProfiles(new JSONDataConnectorListener() {

			@Override
			public void onResult(int nCode, HttpJsonDataConnector connector) {
				// A null connector returns without refreshing the list.
				if (connector == null)
					return;

				AppDeviceProfileConnector profileConnector = (AppDeviceProfileConnector) connector;
				if (profileConnector.mAppDeviceProfile == null) {
					profileConnector.close();
					refreshList();
					return;
				} else if (profileConnector.mAppDeviceProfile.isValidSDK() == false) {
					adapter.setDownloadButtonEnable(productId, false);
					NStoreBaseDataConnector.updateServiceStatus(productId, ServiceTypeCode.UNSUPPORTED);
					Toast.makeText(getActivity(), "앱이 지원하지 않는 SDK 입니다.", Toast.LENGTH_SHORT).show();
					profileConnector.close();
					refreshList();
					return;
				} else if (profileConnector.mAppDeviceProfile.isSupportedTerminal() == false) {
					adapter.setDownloadButtonEnable(productId, false);
					NStoreBaseDataConnector.updateServiceStatus(productId, ServiceTypeCode.UNSUPPORTED);
					Toast.makeText(getActivity(), "앱이 지원하지 않는 장치 입니다.", Toast.LENGTH_SHORT).show();
					profileConnector.close();
					refreshList();
					return;
				} else if (profileConnector.mAppDeviceProfile.isSupportedNetworkVendor() == false) {
					adapter.setDownloadButtonEnable(productId, false);
					NStoreBaseDataConnector.updateServiceStatus(productId, ServiceTypeCode.UNSUPPORTED);
					// Uses the application context from AppContextHolder, not the activity.
					Toast.makeText(AppContextHolder.get(), "앱이 지원하지 않는 통신사입니다.", Toast.LENGTH_SHORT).show();
					profileConnector.close();
					refreshList();
					return;
				} else if (profileConnector.mAppDeviceProfile.isSelling() == false) {
					adapter.setDownloadButtonEnable(productId, false);
					NStoreBaseDataConnector.updateServiceStatus(productId, ServiceTypeCode.DEVELOPER_DELETE);
					Toast.makeText(getActivity(), "판매 중지 되어 다운로드 할 수 없는 앱입니다.", Toast.LENGTH_SHORT).show();
					profileConnector.close();
					refreshList();
					return;
				}
				
				// After updateInstallInfo, startDownloadAction runs again; if a file size is now
				// stored it reaches the size dialog, otherwise another profile request is made.
				profileConnector.updateInstallInfo();
				startDownloadAction(productId, view);
				if(profileConnector!=null) profileConnector.close();
			}
		}, productId);

		return false;
	}

	/**
	 * Returns true when a stored size led to the dialog and false when the profile had to be
	 * fetched.
	 */
	private boolean startDownloadAction(final String productId, final ProgressButton view) {
		isDownloadStarted = true;

		boolean doAction = false;
		String fileSizeStr = StorePackageManager.getInstance().getFileSize(productId);
		if(fileSizeStr == null) {
			getDeviceProfile(productId, view);
		}else{
			long fileSize = 0;
			// A null size goes to the profile request above; an empty or non-digit size counts as
			// 0. Example: "1048576" becomes 1048576 bytes, "12MB" becomes 0. A digit string past
			// the long range makes parseLong throw NumberFormatException.
			if(!TextUtils.isEmpty(fileSizeStr) && TextUtils.isDigitsOnly(fileSizeStr)) {
				fileSize = Long.parseLong(fileSizeStr);
			}
			// The positive choice starts the download and refreshes the list, bypass starts it
			// without a refresh, and negative only sends a click statistic.
			DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(), DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize, new DialogListener() {

				@Override
				public void negative() {
					NClicks.send("dwn.ccancel");
				}

				@Override
				public void positive() {
					startDownload(productId, view);
					refreshList();
					NClicks.send("dwn.cok");
				}

				@Override
				public void bypass() {
					startDownload(productId, view);
				}
			});
			doAction = true;
		}
		return doAction;
	}

	/**
	 * Does nothing until setListView has created the adapter. Statuses are corrected first, then
	 * the list is requeried; a non-empty cursor is handed to the adapter, while an empty one is
	 * closed here.
	 */
	public void refreshList() {
		if (adapter != null) {
			Cursor cursor = null;
			refreshCursor();
			cursor = NStoreBaseDataConnector.getDownloadingListForDownloadManager();
			if(cursor!=null && cursor.getCount()>0){
				setEmptyView(View.GONE);
				adapter.refresh(cursor);
			} else {
				setEmptyView(View.VISIBLE);
			}
			// The tab count is updated with the same cursor whether or not it holds rows, and it
			// may be null.
			refreshTab(cursor);
			if (cursor != null && cursor.getCount() == 0)
				cursor.close();
		}
	}

	private void refreshTab(Cursor cursor){
		// Skipped while the fragment has no host activity; the cast needs a MyAppsUpdateActivity
		// host.
		if (getActivity() != null)
			((MyAppsUpdateActivity)getActivity()).setDownloadManagerTabCount(cursor);
	}

	/**
	 * Rebuilds mProcessingList from rows whose status counts as downloading and returns their
	 * count. Example: three downloading rows, a temp APK size of 0 and no download started since
	 * resume, so all three are removed from the manager and 0 is returned.
	 */
	private int countingDownloadingItem(Cursor cursor) {
		int downloadingCount = 0;
		int originalProductIdIndex;
		int pkgInstallStatusIndex;

		String originalProductId;
		int pkgInstallStatus;

		mProcessingList.clear();

		if(cursor != null && cursor.getCount() > 0){
			while (cursor.moveToNext()) {
				originalProductIdIndex = cursor.getColumnIndex("originalProductId");
				pkgInstallStatusIndex = cursor.getColumnIndex("installStatus");

				pkgInstallStatus = cursor.getInt(pkgInstallStatusIndex);
				originalProductId = cursor.getString(originalProductIdIndex);

				if (PkgStatus.isDownloadingPkgInstallStatus(pkgInstallStatus)) {
					mProcessingList.add(originalProductId);
					downloadingCount++;
				}
			}
		}

		// no temp file while items are marked as downloading: drop them all
		if(mDownloadItemManager.getTempApkFileSize() == 0 && !mProcessingList.isEmpty() && !isDownloadStarted) {
			mDownloadItemManager.removeAllItem(mProcessingList);
			downloadingCount = 0;
		}
		return downloadingCount;
	}

	/**
	 * Nothing is queued when no AppKey matches; the view is null on the retry path, so its button
	 * update is skipped.
	 */
	private void startDownload(final String productId, final ProgressButton view) {
		AppKey tempAppKey = AppKey.selectAppKeyByAppId(productId);
		if(tempAppKey != null) {
			if (view != null) {
				view.setButtonStateWhenJustDownloadStart();
			}
			mDownloadItemManager.addDownload(tempAppKey.mOriginalProductId, tempAppKey.mTitle);
		}
	}

  @Override
	public void onResume() {
		// The fragment's own refresh and progress thread restart run before the manager's resume
		// notice.
		resume();
		mDownloadItemManager.notiOnResume();
		super.onResume();
	}

	/**
	 * Clearing isDownloadStarted re-enables the purge in countingDownloadingItem; the list
	 * refreshes only once the list view exists.
	 */
	public void resume() {
		isResume = true;
		isDownloadStarted = false;

		if (mListView != null) {
			refreshList();
		}
		if (mDownloadItemManager != null) {
			mDownloadItemManager.restartProgressThread();
		}

	}

	@Override
	public void onPause() {
		pause();

		mDownloadItemManager.notiOnPause();

		super.onPause();
	}

	/**
	 * Stops the progress thread so it does not run while the fragment is paused.
	 */
	public void pause() {
		isResume = false;
		if (mDownloadItemManager != null) {
			mDownloadItemManager.stopProgressThread();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * If unregistering or finalizing throws, the receiver is unregistered again and the manager
	 * reference is nulled, which skips the timer cancel below.
	 */
	@Override
	public void onDestroy() {
		NLogger.i(TAG, "onDestroy");

		isResume = false;
		PkgStatusMonitor.getInstance().finish();
		
		try {
			mDownloadItemManager.unregisterReceiver();
			mDownloadItemManager.finalize();
		} catch (Throwable e) {
			mDownloadItemManager.unregisterReceiver();
			mDownloadItemManager = null;
			e.printStackTrace();
		}
		if (mDownloadItemManager != null && mDownloadItemManager.getTimer() != null) {
			mDownloadItemManager.getTimer().cancel();
		}
		if ( adapter != null ) {
			// Closes the adapter last, after the manager has been released.
			adapter.close();
		}

		super.onDestroy();
	}

	@Override
	public boolean isResume() {
		return isResume;
	}

	@Override
	public Activity getCurrentActivityInstance() {
		return this.getActivity();
	}

}
