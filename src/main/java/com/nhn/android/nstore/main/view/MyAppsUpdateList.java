/*
 * Shows the apps that have pending updates and drives their downloads and installs. Rows come from
 * StorePackageManager's updating-app cursor. Taps go through a size-check dialog and
 * UpdateRequestAuthorizer, and then into DownloadItemManagerInterface via downloadAction.
 * mProcessingList holds the app ids counted as downloading, and its emptiness decides whether the
 * action bar offers update-all or stop-all. Messages from the refreshObserver and
 * downloadFailCallBackHandler handlers, plus package broadcasts, refresh the list and bar.
 * onCreateView registers receivers and starts the manager's service, onPause and onResume stop and
 * restart its progress thread, and onDestroy unregisters everything through close().
 */
package com.nhn.android.nstore.main.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.download.DialogListener;
import com.nhn.android.download.DownloadFileSizeCheckDialog;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadItemManagerSelector;
import com.nhn.android.download.DownloadRetryDefaultHandler;
import com.nhn.android.download.DownloadRetryHandler;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.download.ScreenFilterCheckInterface;
import com.nhn.android.download.WindowObscuredCheckTouchListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.RequestAuthorizerHandlerInterface;
import com.nhn.android.nstore.appcore.UpdateRequestAuthorizer;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.SpecialUpdateUtil;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreFragment;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.main.model.SpecialUpdateInfo;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.widget.ProgressButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 내 어플관리 > 업데이트 목록 이 요디~
 * 
 */
public class MyAppsUpdateList extends NStoreFragment implements RequestAuthorizerHandlerInterface, ScreenFilterCheckInterface {
	
	private static String TAG = "MyAppsUpdateList";
	/**
	 * mListView, adapter and listView are only assigned when onCreateView finds at least one row,
	 * so refreshList does nothing while adapter is null.
	 */
	ListView mListView= null;
	MyUpdateAdapter adapter;
	
	DownloadRetryDefaultHandler downloadRetryHandler;
	
	ActionButtonBar mActionBar;
    /**
     * Holds originalProductId values; it is rebuilt by countingDownloadingItem, grows in
     * downloadAction, and shrinks on pause, stop, stop-all and fail messages.
     */
    ArrayList<String> mProcessingList = new ArrayList<String>();	
	/**
	 * Keyed by package name (the receiver and savePreferenceSpecailUpdateInfo look it up by
	 * pkgName), while each value carries its appId, so lookups by app id must scan the values.
	 */
	public Map<String, SpecialUpdateInfo> mSpecialUpdateList = new HashMap<String, SpecialUpdateInfo>();
	/**
	 * Handed to the adapter; whether it contains an app id decides if a row tap expands inline
	 * version info or opens the app end page.
	 */
	public Map<String, String> mUpdateInfoList; //키 : appId
	
	// auth
	UpdateRequestAuthorizer mUpdateRequestAuthorizer; //설치 권한 체크
	View.OnTouchListener     mTouchListener;  // 오버레이 체크 리스너
	public DownloadItemManagerInterface mDownloadItemManager = null;
	
	View noItemView = null;
	View listView = null;
	
	/**
	 * Set by processGetProfiles and cleared when no item is downloading, when the size dialog is
	 * cancelled, or by stopAllUpdate.
	 */
	public boolean mIsAllUpdating = false;
	/**
	 * Set in downloadAction and reset in resume(); while false, countingDownloadingItem may purge
	 * rows as stale when the manager has no temp file.
	 */
	public boolean isDownloadStarted = false;
			
	public boolean isServiceStarted = false;
	/**
	 * Passed to serviceStart; onStart marks the service started and restarts the manager's
	 * progress thread before hiding the progress indicator.
	 */
	public PrepareCallback mPrepareCallback = new PrepareCallback() {
		@Override
		public void onStart() {
			isServiceStarted = true;
			mDownloadItemManager.restartProgressThread();
			hideProgress();
		}

		@Override
		public void onStop() {
			hideProgress();
		}
	};
	
	
	/**
	 * Registered in onCreateView and unregistered in close(); a removal always refreshes, while an
	 * install refreshes only when the package was a special-update entry, which is dropped first.
	 */
	private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("storePackagerManger.PKG_REMOVE")) { // pakage remove
				refreshList();
			} else if (action.equals("storePackagerManger.PKG_INSTALL")) { // pakage install
				String pkgName = intent.getStringExtra("pkgName");
                if (mSpecialUpdateList.containsKey(pkgName)) {
                    mSpecialUpdateList.remove(pkgName);
					refreshList();
				}
			}
		}
	};

	/**
	 * 중지버튼 선택시 설치 실패한(이건 중지되는)것의 리스트 삭제
	 * */
	private Handler downloadFailCallBackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is expected to be the app id String of the item that stopped.
			String appId = (String) msg.obj;
			if (mProcessingList != null && !mProcessingList.isEmpty()) {
				NLogger.i(TAG, "paused item remove from list");
				mProcessingList.remove(appId);
			}

			// When the last in-progress id is gone the bar is refreshed so it switches back to the
			// update-all state.
			if (mProcessingList != null && mProcessingList.size() == 0)
				refreshActionBar();

			removeSpecialUpdateList(appId);
			super.handleMessage(msg);
		}
	};

	/**
	 * 목록 없데이트
	 */
	public Handler refreshObserver = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both the download manager and the adapter receive this handler, so either can
			// trigger a bar and list refresh.
			refreshActionBar();
			refreshList();
			super.handleMessage(msg);
		}
	};

	/**
	 * 다운로드 재시도 핸들러 생성
	 * */
	private void makeDownloadRetryHandler() {
		// Created once and reused; a retry request runs retryDownload as a non-special app, and
		// fail does nothing.
		if (downloadRetryHandler == null) {
			downloadRetryHandler = new DownloadRetryDefaultHandler(getActivity(), TAG, new DownloadRetryHandler.DownloadRetryListener() {
				@Override
				public void retry(String appId) {
					retryDownload(appId, false);
				}

				@Override
				public void fail(String appId) {
				}
			});
		}
	}
	
	/**
	 * creat form
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// auth check
		if (mUpdateRequestAuthorizer == null) mUpdateRequestAuthorizer = new UpdateRequestAuthorizer(getActivity(), this);
        // Listens for the two custom package actions that mPackageReceiver handles.
        IntentFilter filter = new IntentFilter();
		
		// Pakage 설치/삭제 체크
		filter.addAction("storePackagerManger.PKG_REMOVE");
		filter.addAction("storePackagerManger.PKG_INSTALL");
		getActivity().registerReceiver(mPackageReceiver, filter);
		
		// 오버레이 체크
		mTouchListener = new WindowObscuredCheckTouchListener(this).getTouchListener();
		
		// 다운로드 매니저 실행
		mDownloadItemManager = DownloadItemManagerSelector.getInstance(getActivity());
		// The manager is configured in this order: filter, service start with mPrepareCallback,
		// then the observer, fragment, retry handler and fail handler.
		mDownloadItemManager.setDownloadStateFilter(1);
		mDownloadItemManager.serviceStart(mPrepareCallback); // 다운로드 매니저 실행
		mDownloadItemManager.setRefreshObserver(refreshObserver);
		mDownloadItemManager.setFragment(this);
		// Must run before setDownloadRetryHandler, or a null handler would be passed on the first
		// creation.
		makeDownloadRetryHandler();
		mDownloadItemManager.setDownloadRetryHandler(downloadRetryHandler);
		mDownloadItemManager.setDownloadFailCallBackHandler(downloadFailCallBackHandler);
		
		// 뷰 부분
		LinearLayout layout = new LinearLayout(container.getContext()); 
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// 업뎃 목록 없는경우
		noItemView = inflater.inflate(R.layout.nstore_myapps_no_item_view, null);
		// The empty view is always added first; the list view is stacked after it only when rows
		// exist.
		layout.addView(noItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		Cursor cursor = StorePackageManager.getInstance().getUpdatingAppList();
		
		try {
			if (cursor != null && cursor.getCount() > 0) { // 업뎃 목록 있음
				noItemView.setVisibility(View.GONE);  
					
				listView = inflater.inflate(R.layout.nstore_myapps_update_listview, null);
				mListView = (ListView) listView.findViewById(R.id.listView);
				
				// FLAG_REGISTER_CONTENT_OBSERVER makes the CursorAdapter register a content
				// observer on its cursor.
				adapter = new MyUpdateAdapter(container.getContext(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
				adapter.setActivity(getActivity());
				adapter.setRefreshObserver(refreshObserver);
				adapter.setButtonClickListener(mProgressButtonClickListener);
				adapter.setOnTouchListener(mTouchListener);

				// Counting also rebuilds mProcessingList, which refreshActionBar reads below, so
				// it has to run before that call.
				adapter.mDownloadingItemCount = countingDownloadingItem(cursor);
				adapter.mDownloadItems = mDownloadItemManager;
				
				// add 리스트 셋팅
				adapter.mSpecialItemCount = mSpecialUpdateList.size();
				adapter.mUpdateInfoList = mUpdateInfoList;

				mActionBar = (ActionButtonBar) listView.findViewById(R.id.action_bar);
				mActionBar.setClickListener(mAllButtonClickListener);
				mActionBar.setTouchListener(mTouchListener);
				
				// 하단 여백
				View footer = new View(getActivity());
				// A fully transparent 63dp footer, added as not selectable and before setAdapter,
				// which older ListView versions require, leaves empty space after the last row.
				footer.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				footer.setMinimumHeight(ScreenInfo.dp2px(63));
				mListView.addFooterView(footer, null, false);
					
				mListView.setAdapter(adapter);
				refreshActionBar();
				layout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				// 업데이트 목록 전체 갯수 표시
				updateTabCount(cursor.getCount(), adapter.mSpecialItemCount);
				
			} else {  
				// 목록 요청 중이면 빈 화면을 숨김
				if(((MyAppsUpdateActivity)getActivity()).mConnector != null && ((MyAppsUpdateActivity)getActivity()).mConnector.mIsProcessing){
					noItemView.setVisibility(View.GONE); 					
				}else{
					noItemView.setVisibility(View.VISIBLE); // 업뎃 목록 없음
					// Of the two empty messages in the shared layout, only the update one is
					// shown.
					noItemView.findViewById(R.id.myappsNoPaidItem).setVisibility(View.GONE);
					noItemView.findViewById(R.id.myappsNoUpdateItem).setVisibility(View.VISIBLE);
				}				
				
				// 업데이트 목록 없어도 0개 표시
				updateTabCount(0, 0);
			}
		} catch(Exception ex) { 
			// Errors are logged only; the layout built so far is still returned.
			NLogger.e(TAG, "onCreateView Error", ex);
		} finally {
			if(cursor != null) {
				cursor.deactivate();
				cursor.close();
				cursor = null;
			}
		}
		// Paired with unregisterReceiver in close().
		mDownloadItemManager.registerReceiver();
		return layout;
	}
		
	/**
	 * Recomputes the tab counts from a fresh cursor; no rows or any exception reports 0 and 0.
	 */
	public void setUpdateTabCount(){
		Cursor cursor = StorePackageManager.getInstance().getUpdatingAppList();
		try {
			if (cursor != null && cursor.getCount() > 0) {
				int special = 0;
				if(mSpecialUpdateList != null) 
					special = mSpecialUpdateList.size();
				updateTabCount(cursor.getCount(), special);
			} else {
				updateTabCount(0,0);
			}
		} catch (Exception e) {
			updateTabCount(0,0);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	// 업데이트 탭 카운트 표시
	private void updateTabCount(int update, int speical) {
		// Skipped when the fragment is detached, for example when a handler message arrives after
		// the activity is gone.
		if(getActivity() != null) {
			((MyAppsUpdateActivity) getActivity()).setUpdateTabCount(update, speical);
		} else 
			NLogger.i(TAG, "get activity is null");
	}

	/**
	 * 다운로드 중인 아이템 갯수 표시
	 */
	private int countingDownloadingItem(Cursor cursor)  {
	    // The list is emptied first, then refilled from rows whose installStatus PkgStatus reports
	    // as downloading. moveToNext starts from the cursor's current position, so a fresh cursor
	    // is read from its first row. Example: three rows, two downloading, gives a list of two
	    // ids and a return of 2 unless the stale branch below applies.
	    mProcessingList.clear();
		// 다운로드 중인것의 리스트 새로 가져오기..
		int downloadingItemCount = 0;
		if(cursor != null && cursor.getCount() > 0 ){
			while (cursor.moveToNext()) {
				//추천이 없는 앱업업데이트리스트중 진행바 정상 카운트를 위해
				int appIdIndex = cursor.getColumnIndex("originalProductId");
				int pkgInstallStatusIndex = cursor.getColumnIndex("installStatus");
				
				String appId = cursor.getString(appIdIndex);
				int installStatus = cursor.getInt(pkgInstallStatusIndex);
				if(PkgStatus.isDownloadingPkgInstallStatus(installStatus)){// 설치 다운로드 중에 추가하도록 
					mProcessingList.add(appId);
					downloadingItemCount++;
				}
			}
		}
		
		// When the download manager has no temp file and no download has started since the last
		// resume, the rows just found are treated as stale. They are purged from the manager
		// together with special-update apps whose status is 4 to 6, and 0 is returned.
		// mProcessingList is cleared before this early return.
		if(mDownloadItemManager.getTempApkFileSize() == 0 && !isDownloadStarted){
			// Collects every id to drop from the manager in one removeAllItem call.
			List<String> artificiallyInsertedAppIdList = new ArrayList<String>();
			if(!mProcessingList.isEmpty())
				artificiallyInsertedAppIdList.addAll(mProcessingList);
			
			if (!mSpecialUpdateList.isEmpty()){
				Iterator<String> iter = mSpecialUpdateList.keySet().iterator();
				while (iter.hasNext()){
					SpecialUpdateInfo info = mSpecialUpdateList.get(iter.next());
					String appId = info.appId;
					// Special-update apps are checked by their stored install status; only values
					// 4 through 6 are added.
					int installStaus = NStoreBaseDataConnector.getInstallStatus(appId);
					if(installStaus >= 4 && installStaus <= 6)
						artificiallyInsertedAppIdList.add(appId);
				}
			}
			
			if(artificiallyInsertedAppIdList.size() > 0)
				mDownloadItemManager.removeAllItem(artificiallyInsertedAppIdList);
			mProcessingList.clear();
			
			return 0;
		}
		return downloadingItemCount;
		
	}

	/**
	 * With no special entries the downloading count comes from the update list itself; otherwise
	 * it comes from a separate updatable-list cursor that is closed right after counting.
	 */
	public void refreshList() {
		if(adapter != null){
			Cursor updateList = StorePackageManager.getInstance().getUpdatingAppList();
			if(updateList != null  && updateList.getCount() > 0){
				listView.setVisibility(View.VISIBLE);
				noItemView.setVisibility(View.GONE);
				if(mSpecialUpdateList.isEmpty()){
					adapter.mSpecialItemCount = 0;
					adapter.mDownloadingItemCount = countingDownloadingItem(updateList);
					
				} else {
					adapter.mSpecialItemCount = mSpecialUpdateList.size();
					Cursor updatableList = NStoreBaseDataConnector.getUpdatableList();
					adapter.mDownloadingItemCount = countingDownloadingItem(updatableList);
					if (updatableList != null) updatableList.close();
				}
				
				// changeCursor closes the adapter's previous cursor and takes updateList, which is
				// why updateList is not closed on this path.
				adapter.changeCursor(updateList);
				adapter.notifyDataSetChanged();
				
	            // A count of 0 ends the all-update state.
	            if (adapter.mDownloadingItemCount == 0) {
	                mIsAllUpdating = false;
	            } else if (adapter.mDownloadingItemCount < 0) {
	                mDownloadItemManager.setInstallItem(false);
	            }
	            updateTabCount(updateList.getCount(), adapter.mSpecialItemCount);
	            
			} else {
				// listView is non-null here because adapter is only created together with it in
				// onCreateView.
				listView.setVisibility(View.GONE); 
				noItemView.setVisibility(View.VISIBLE); 
				noItemView.findViewById(R.id.myappsNoPaidItem).setVisibility(View.GONE);
				noItemView.findViewById(R.id.myappsNoUpdateItem).setVisibility(View.VISIBLE);
				
                mDownloadItemManager.setInstallItem(false);
                adapter.notifyDataSetChanged();
                mIsAllUpdating = false;
                // On the empty path the cursor is not handed to the adapter, so it is closed here.
                if (updateList != null) updateList.close();
                
                if(getActivity() != null) {
	                // 업데이트 목록 0개 표시
                	updateTabCount(0, 0);
                }
			}
		}
	}

	/**
	 * 액션바 갱신
	 */
	public void refreshActionBar() {
		// An empty processing list shows the update-all bar, any entry shows the stop-all bar;
		// then the host activity refreshes its download tab count.
		if(mActionBar != null){
			if (mProcessingList.size() == 0) {
				mActionBar.setAllUpdateBar();
			} else {
				mActionBar.setAllStopBar();
			}
		}
		if(getActivity() != null) {
			((MyAppsUpdateActivity) getActivity()).setInitDownloadManagerTabCount();
		}
	}


	/**
	 * The bar is refreshed last so it reflects the list state after refreshList.
	 */
	private void pauseDownload(ProgressButton button) {
		pauseItem(button.mAppKey); // 다운로드 중단
		removeProcessingList(button.mAppKey); // 목록제거
		refreshList();         // list refresh
		refreshActionBar();		
	}

	private void pauseItem(String appId) {
		mDownloadItemManager.pauseItem(appId); // 다운로드 중단							
		// Pausing also deletes the saved special-update selection for the app's package.
		removeSpecialUpdateInfo(appId);
	}

	private void removeProcessingList(String mAppKey) {
		mProcessingList.remove(mAppKey); // 목록제거
	}

	/**
	 * Maps the app id to its package name, then deletes the stored info for that package.
	 */
	private void removeSpecialUpdateInfo(String appId) {
		// 추가업데이트 리스트 선택 정보 삭제
		String pkgName = NStoreBaseDataConnector.getPkgName(appId);
		SpecialUpdateUtil.removeSpecialUpdateInfo(getActivity(), pkgName);
	}
	
	private void stopUpdate(ProgressButton button) {
		// Unlike pause, removeItem also resets the stored install status and download id.
		removeItem(button.mAppKey); // 다운로드 중단
		removeProcessingList(button.mAppKey); // 진행목록정보제거
		removeSpecialUpdateInfo(button.mAppKey);
		refreshList();// list refresh
		refreshActionBar();
	}

	/**
	 * 전체해지
	 */
	public void stopAllUpdate() {
		// 다운로드 중단
		if (mDownloadItemManager != null){
			// Items at 0% or below are removed outright with their status reset; items with any
			// progress are only paused. Example: progress 0 means removeItem, progress 35 means
			// pauseItem.
			for(String appId : mProcessingList){
				int progress = mDownloadItemManager.getProgress(appId);
				if(progress <= 0){ // 0%
					removeItem(appId);
				} else { // 1% 이상
					pauseItem(appId);
				}
			}
			// Cleared after the loop rather than inside it, since changing a list during a
			// for-each loop throws ConcurrentModificationException.
			mProcessingList.clear();  // 다운로드 중 목록 제거
		}
		
		if(mUpdateRequestAuthorizer != null) // 전체중단 오류 방지
			mUpdateRequestAuthorizer.close();
		
		refreshList();
		refreshActionBar();
		mIsAllUpdating = false;
	}

	// 다운로드 중단
	private void removeItem(String appId) {
		// Install status is reset to whatever getPkgStatusWhenCancel returns for the key, and the
		// download id is set to -1.
		mDownloadItemManager.removeItem(appId); // 다운로드 중단
		AppKey appKey = AppKey.selectAppKeyByAppId(appId);
		
		StorePackageManager.getInstance().setPkgInstallStatus(appKey, NStoreBaseDataConnector.getPkgStatusWhenCancel(appKey) );
		StorePackageManager.getInstance().setDownloadId(appId, -1);
	}
	
	/**
	 * 전체설치 & 전체중단 버튼
	 */
	public View.OnClickListener mAllButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_button:  // 전체업데이트 버튼
				v.setClickable(false);
				// An empty processing list means the button acts as update-all; otherwise it stops
				// everything.
				if (mProcessingList.size() == 0) { 
					Cursor updateList = null;
					try {
						updateList = StorePackageManager.getInstance().getUpdatingAppList();
						int downloadCompleteItemCount = NStoreBaseDataConnector.getDownloadedUpdateAppCount();
						
						// When regular rows (total minus special entries) equal the downloaded
						// count, everything is already downloaded and install starts from the
						// first row's app id. Example: 5 rows, 1 special, 4 downloaded gives 5 - 1
						// == 4, so install starts; otherwise processGetProfiles runs.
						if (updateList != null
								&& updateList.getCount() - mSpecialUpdateList.size() == downloadCompleteItemCount) { // 다운로드 완료된 경우
							updateList.moveToFirst();
							String appId = updateList.getString(updateList
									.getColumnIndex("originalProductId"));
							
							mDownloadItemManager.startInstallAll(appId); // 설치
						} else {
							processGetProfiles(); // 전체업데이트시작
						}
						
					} catch (Exception ex) {
						
					} finally {
						// Exceptions above are swallowed; the cursor is closed on every path.
						if (updateList != null) {
							updateList.close();
							updateList = null;
						}
					}
					NClicks.send("inu*u.allup");
				} else { // 전체중단
					stopAllUpdate();
					NClicks.send("inu*u.stopup");
				}
			}
		}
	};

	/**
	 * 리스트 안 버튼 각 종별 기능
	 */
	public View.OnClickListener mProgressButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.updatelist_item_layout : //리스트 아이템 정보창 
				/**
				 * 업데이트 현재 버전(mUpdateInfoList) 없으면 myapps 에서도 앱소개와 같은
				 * 앤드페이지 연결
				 * 
				 * */	           	
				String appId = (String)v.getTag();
				// The row layout's tag holds its app id. With inline info available, a second tap
				// on the open row opens the end page, and a tap on another row collapses the open
				// one and expands this one.
				if(appId != null){
					if(adapter != null && adapter.mUpdateInfoList != null && adapter.mUpdateInfoList.containsKey(appId)){
						if(adapter.mOpenedAppId != null){
							if(appId.equals(adapter.mOpenedAppId)){
								processGoAppEnd(appId);
								NClicks.send("inu*u.append");
								// break leaves the outer switch, so the expand steps below are
								// skipped.
								break;
							} else {
								setUpdateInfoVisibility(adapter.mOpenedAppId, false);
							}
						}
						setUpdateInfoVisibility(appId, true);
						adapter.mOpenedAppId = appId;
						NClicks.send("inu*u.info");
					} else {
						processGoAppEnd(appId);
						NClicks.send("inu*u.append");
					}
				}
				break;
			case R.id.updatelist_progress: //항목 별 버튼
				ProgressButton progressButton = (ProgressButton) v;
				// Paused retries, update queues a normal download, download queues one flagged as
				// recommended, waiting stops, install installs, and any other state pauses.
				switch (progressButton.getButtonState()) {
				case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED: // 재시도
					retryDownload(progressButton.mAppKey, false);
					NClicks.send("inu*u.resume");
					break;
				case ProgressButton.PROGRESS_BUTTON_STATE_UPDATE: // 개별 업데이트
					download(progressButton.mAppKey, false);
					NClicks.send("inu*u.eachup");
					break;
				case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD: // 다운로드
					download(progressButton.mAppKey, true);
					// 추가업데이트 - 설치하기 버튼
					if (mSpecialUpdateList.containsKey(NStoreBaseDataConnector.getPkgName(progressButton.mAppKey))) {
						NClicks.send("uds.down");
					} else {
						NClicks.send("inu*u.down");
					}
					break;
				case ProgressButton.PROGRESS_BUTTON_STATE_WAITING: // 다운로드 중지
					stopUpdate(progressButton);
					NClicks.send("inu*u.stop");
					break;
				case ProgressButton.PROGRESS_BUTTON_STATE_INSTALL: //다운로드 완료
					processInstall(progressButton.mAppKey);
					NClicks.send("inu*u.install");
					break;
				default: // 일시정지
					pauseDownload(progressButton);
					NClicks.send("inu*u.pause");
				}
				break;
			default:
				break;
			}
		}

		/**
		 * 	현재 버전 보여지게 세팅
		 * @param mOpenedAppId
		 * @param b  true면 보여지게, false면 감춤
		 */
		private void setUpdateInfoVisibility(String mOpenedAppId, boolean b) {
			// findViewWithTag only searches rows that currently exist in the ListView, so for a
			// scrolled-off row nothing changes. b true shows the info layout and release date and
			// hides the short info line.
			View view = mListView.findViewWithTag(mOpenedAppId);
			if(view != null){
				if(view.getId() == R.id.updatelist_item_layout){
					view.findViewById(R.id.updatelist_update_info_layout).setVisibility(b ? View.VISIBLE : View.GONE);
					view.findViewById(R.id.updatelist_update_info).setVisibility(b ? View.GONE : View.VISIBLE);
					view.findViewById(R.id.updatelist_released_date).setVisibility(b ? View.VISIBLE : View.GONE);
				}
			}
		}
	};

	/**
	 * Nothing opens when the formatted URL or the app id is null.
	 */
	private void processGoAppEnd(String appId) {
		String url = WebViewUrlUtils.format(appId);
		if(url != null && appId != null){
			AppEndPageLauncher.requestAppEndInfo(getActivity(), url, "go_home");
		}
	}

	/**
	 * If startInstallAll reports no install, a toast is shown, status is set to 0 and download id
	 * to -1, and the list is refreshed; an unknown app key does nothing.
	 */
	private void processInstall(String appId) {
		AppKey appKey = AppKey.selectAppKeyByAppId(appId);
		if (appKey != null) {
			boolean isInstall = mDownloadItemManager.startInstallAll(appId); // 설치

			if (!isInstall) {
				Toast.makeText(getActivity(), "설치파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
				StorePackageManager.getInstance().setPkgInstallStatus(appKey, 0); // 설치 및 다운로드 상태 초기화
				StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), -1);
				refreshList();
			}
		}
	}

	/**
	 * 전체업데이트를 시작
	 * 
	 */
	public void processGetProfiles() {
		// Counting consumes the cursor, so moveToFirst below also rewinds it before positions are
		// read.
		if (adapter != null && adapter.getCount() > 0) {
			mIsAllUpdating = true;
			Cursor cursor = NStoreBaseDataConnector.getUpdatableList();
			int downloadItemCount = countingDownloadingItem(cursor); 
			
			// Any running authorizer flow is closed before a new batch is queued.
			if (mUpdateRequestAuthorizer != null) mUpdateRequestAuthorizer.close();
			
			if(cursor != null && cursor.moveToFirst()) { 
				int cnt = cursor.getCount();
				
				// 전체 업데이트 시 용량이 큰 경우 알림
				if(cnt > downloadItemCount) {
					final ArrayList<String> allupdateList = new ArrayList<String>();

					long totalLargeFileSize = 0;
					for(int i = downloadItemCount; i < cnt; i++) {
						cursor.moveToPosition(i);
						int idAppId = cursor.getColumnIndex("originalProductId");
						
						String appId = cursor.getString(idAppId); 
						
						if (appId != null) {
							
							// install status 가 init 이면 , 실패 케이스면 , 전체업데이트에 추가함
							int installStatus = StorePackageManager.getInstance().getPkgInstallStatus(appId);	            			
							NLogger.i(TAG , PkgStatus.getPkgStatusForLogPrint(installStatus));
							// Only apps whose install status is 0, 1, 7 or 10 join the batch.
							if(installStatus == 0 || installStatus == 1 
									|| installStatus == 7 || installStatus == 10){
								
			                	String sizeStr = StorePackageManager.getInstance().getFileSize(appId);
		                		if (!TextUtils.isEmpty(sizeStr) && TextUtils.isDigitsOnly(sizeStr)) {
		                			// Sizes are summed only while the total is below
		                			// LARGE_FILE_SIZE, since the dialog just needs to know it was
		                			// crossed. Example with a threshold of 100: sizes 60, 50, 30
		                			// give 60, then 110, and 30 is skipped. Non-numeric sizes add
		                			// nothing, but the app is still queued.
		                			if(totalLargeFileSize < DownloadFileSizeCheckDialog.LARGE_FILE_SIZE)
		                				totalLargeFileSize += Long.parseLong(sizeStr);
		                		}
		                		
		                		allupdateList.add(appId);
							}
							
	                	}
					}
	            	// 업데이트 파일 크기 비교해서 다운로드 매니저로 넣음.
					DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(), DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, totalLargeFileSize, new DialogListener() {
						@Override
						public void bypass() {
							download(allupdateList);
						}
						
						@Override
						public void positive() {
							download(allupdateList);
							NClicks.send("inu*u.cok");
						}
						@Override
						public void negative() {
							mIsAllUpdating = false;
							refreshActionBar();
							NClicks.send("inu*u.ccancel");
						}
					}, new AlertDialogUtils.AlertDialogListener() {
						@Override
						public void positive(
								DialogInterface dialog,
								int which) {
							refreshActionBar();
						}
						@Override
						public void negative(
								DialogInterface dialog,
								int which) {

						}
					});
				}
				// Nulled after closing so the check after the block does not close it twice; that
				// check covers an empty cursor.
				cursor.close();	
				cursor = null;
			}
			if (cursor != null) cursor.close();
		} else {
			// Without rows only the bar is restored and an alert is shown.
			refreshActionBar();
			AlertDialogUtils.alert(getActivity(), "업데이트 대상이 없습니다.");
		}
	}

	public MyUpdateAdapter getAdapter(){
		return adapter;
	}

	/**
	 * Keys are package names, so each value's appId is compared; appId must be non-null.
	 */
	private boolean isSpecialUpdateAppId(String appId){
		if (!mSpecialUpdateList.isEmpty()){
	        Iterator<String> iter = mSpecialUpdateList.keySet().iterator();
	        while (iter.hasNext()){
	        	SpecialUpdateInfo info = mSpecialUpdateList.get(iter.next());
	        	if(appId.equals(info.appId))
	        		return true;
	        }
		}
		return false;    
	}
	
	/**
	 * TextUtils.equals tolerates a null appId; only the first matching entry is removed.
	 */
	private void removeSpecialUpdateList(String appId) {
		if (!mSpecialUpdateList.isEmpty()) {

			Iterator<String> iter = mSpecialUpdateList.keySet().iterator();
			SpecialUpdateInfo itemInfo = null;
			String itemKey = null;
			while (iter.hasNext()) {
				String key = iter.next();
				SpecialUpdateInfo info = mSpecialUpdateList.get(key);
				if (TextUtils.equals(appId, info.appId)) {
					itemInfo = info;
					itemKey = key;
					break;
				}
			}

			if (itemInfo != null) {
				// The removal key is the key the entry was found under. remove returns null when
				// nothing is stored under that key, and then the log line is skipped.
				SpecialUpdateInfo removeItem = mSpecialUpdateList.remove(itemKey);

				if (removeItem != null)
					NLogger.i(TAG, "paused item remove from speciallist");

			}
		}
	}
	
	@Override
	public void onStop() {
		// The adapter's current cursor is closed when the fragment stops.
		if(adapter != null) {
			Cursor c = adapter.getCursor();
			if(c != null) c.close();
		}
		super.onStop();
	}
	
	@Override
	public void onPause() {
		// The progress thread is stopped before the manager is told about the pause.
		pause();
		mDownloadItemManager.notiOnPause();
		super.onPause();
	}
	
	/**
	 * Read by isResume(); true between pause() and resume().
	 */
	public boolean onpause = false;
	public void pause() {
		onpause = true;
		if (mDownloadItemManager != null) mDownloadItemManager.stopProgressThread();
	}
	
	@Override
	public void onResume() {
		resume();
		mDownloadItemManager.notiOnResume();
		super.onResume();
	}
	
	public void resume() {
		// Resetting this lets the next count purge stale rows when no temp file exists.
		isDownloadStarted = false;
		onpause = false;
		
		if (mDownloadItemManager != null) {
			refreshList();
			refreshActionBar();
			mDownloadItemManager.restartProgressThread();
		}
	}
	
	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}
	
	/**
	 * 종료
	 */
	public void close() {
		// unregisterReceiver and finalize run inside one try; any Throwable nulls the manager
		// reference.
		if( mDownloadItemManager.getTimer() != null) {
			mDownloadItemManager.getTimer().cancel();
		}
		
		try {
			mDownloadItemManager.unregisterReceiver();
			mDownloadItemManager.finalize();
		}catch (Throwable e) {
			mDownloadItemManager=null;
			e.printStackTrace();
		}
		
		if(adapter != null) {
			adapter.setOnTouchListener(null);
		}
		
		onpause = false;

		// Paired with the registerReceiver in onCreateView; it needs the fragment to be attached.
		getActivity().unregisterReceiver(mPackageReceiver);
	}
	
	public void closeRequestAuthorizer() {
		if(mUpdateRequestAuthorizer != null) {
			mUpdateRequestAuthorizer.close();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 3000, 3001 and 3003 restart the authorizer's authority flow; every result
		// re-attaches this fragment to the manager and the touch listener to the adapter.
		switch (requestCode) {
			case 3000: 
			case 3001:
			case 3003: 
				mUpdateRequestAuthorizer.requestAuthorizer.restartAuthority();
				break;
		}
		mDownloadItemManager.setFragment(this);
		if (adapter != null) adapter.setOnTouchListener(mTouchListener);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves only when the package is a special-update key whose otherPkgName is non-empty and
	 * differs from it.
	 */
	private void savePreferenceSpecailUpdateInfo(String appId) {
		String pkgName = NStoreBaseDataConnector.getPkgName(appId);
		if(pkgName != null && mSpecialUpdateList.containsKey(pkgName)) {
			
			String otherPkgName = mSpecialUpdateList.get(pkgName).otherPkgName;
			if(!TextUtils.isEmpty(otherPkgName) && !pkgName.equals(otherPkgName)){
				SpecialUpdateUtil.addSpecialUpdateInfo(getActivity(), pkgName, mSpecialUpdateList.get(pkgName));
			}
		}
	}
	
	/**
	 * 저장된 파일 크기 조회 (숫자가 아니면 0)
	 */
	private long getFileSize(String appId) {
		// Empty or non-digit strings give 0. Example: "1048576" gives 1048576, "12MB" gives 0, and
		// a leading minus sign also fails isDigitsOnly.
		String sizeStr = StorePackageManager.getInstance().getFileSize(appId);
		long fileSize = 0;
		if (!TextUtils.isEmpty(sizeStr) && TextUtils.isDigitsOnly(sizeStr)) {
			fileSize = Long.parseLong(sizeStr);
		}
		return fileSize;
	}
	
	/**
	 * 다운로드 재시도
	 * @param appId
	 * @param isRecommendedApp : 추가 업데이트 관련된 작업을 위해 
	 */
	private void retryDownload(final String appId, final boolean isRecommendedApp) {
		// Retry skips the authorizer and adds the item to the manager directly once the size
		// dialog passes.
		final long fileSize = getFileSize(appId);

		DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(), DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize, new DialogListener() {
			@Override
			public void bypass() {
				// 다운로드 매니저에 추가
				downloadAction(appId);
				if(isRecommendedApp)
					savePreferenceSpecailUpdateInfo(appId);
			}
			@Override
			public void positive() {
				// 다운로드 매니저에 추가
				downloadAction(appId);
				if(isRecommendedApp)
					savePreferenceSpecailUpdateInfo(appId);
				NClicks.send("inu*u.cok");
			}
			@Override
			public void negative() {
				NClicks.send("inu*u.ccancel");
			}
		});
	}
	
	/**
	 * 다운로드 요청
	 * @param appId
	 * @param isRecommendedApp 추가 업데이트 관련된 작업을 위해 
	 */
	public void download(final String appId, final boolean isRecommendedApp) {
		// Goes through the authorizer queue; the download itself starts later in
		// startDownloadProcess.
		final long fileSize = getFileSize(appId);

		DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(), DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize, new DialogListener() {
			@Override
			public void bypass() {
				// 다운로드 및 설치 권한 요청
				mUpdateRequestAuthorizer.requestAuthorityQueue(appId);
				if(isRecommendedApp)
					savePreferenceSpecailUpdateInfo(appId);
			}
			@Override
			public void positive() {
				// 다운로드 및 설치 권한 요청
				mUpdateRequestAuthorizer.requestAuthorityQueue(appId);
				if(isRecommendedApp)
					savePreferenceSpecailUpdateInfo(appId);
				NClicks.send("inu*u.cok");
			}
			@Override
			public void negative() {
				NClicks.send("inu*u.ccancel");
			}
		});
	}
	
	/**
	 * Queues each id without its own size dialog, because processGetProfiles already showed one
	 * for the batch.
	 */
	public void download(ArrayList<String> appIds){
		for(int i = 0; i < appIds.size(); i++)
			mUpdateRequestAuthorizer.requestAuthorityQueue(appIds.get(i));
	}
	
	@Override
	public void starScoreConditionCheck() {// 필요 없는 콜백
	}
	
	@Override
	public void showIsGroupId() {
		mUpdateRequestAuthorizer.showIsGroupId();
	}
	
	@Override
	public void showCannotInstallEssue() {
		mUpdateRequestAuthorizer.showCannotInstallEssue();
	}
	
	@Override
	public void showCannotUseableAgePopup(int minAge) {
		mUpdateRequestAuthorizer.showCannotUseableAgePopup(minAge);
	}

	@Override
	public void startDownloadProcess() {
		// Does nothing once the authorizer is closed; the app to download comes from the
		// authorizer's current AppInfo.
		if (!mUpdateRequestAuthorizer.isClosed()) {
			AppInfo appInfo = mUpdateRequestAuthorizer.getAppInfo();
			if (appInfo != null) {
				downloadAction(appInfo.getOrgProductId());
			}
		}
	}

	private void downloadAction(String appId) {
		// 다운로드매니저에 추가
		isDownloadStarted = true;
		// An id with no AppKey changes nothing beyond the started flag. Special-update apps
		// register a reinstall status and stay out of mProcessingList; others are added once and
		// register an update or replace status depending on purchase.
		AppKey appKey = AppKey.selectAppKeyByAppId(appId);

		if (appKey != null) {
			mDownloadItemManager.addDownload(appKey.mOriginalProductId, appKey.mTitle);

			if(!isSpecialUpdateAppId(appId)){
				if(!mProcessingList.contains(appKey.mOriginalProductId)){ // 이미 진행 중이지 않는 경우
					mProcessingList.add(appKey.mOriginalProductId);
					PackageInstallStatus status;
					
					if(NStoreBaseDataConnector.isPurchasedApp(appId)){
						status = PackageInstallStatus.STATUS_UPDATE_DOWNLOAD;
					} else {
						status = PackageInstallStatus.STATUS_REPLACE_DOWNLOAD;
					}
					
					AppStatusApiBO.getInstance().registerStatus(getActivity(), status, appKey);
				}
			} else {
				AppStatusApiBO.getInstance().registerStatus(getActivity(), PackageInstallStatus.STATUS_REINSTALL_DOWNLOAD, appKey);
			}
			
			refreshActionBar();
		}
	}
	
	@Override
	public void failAuthorizeCheck(int checkMode) {
		// The bar is refreshed after a failed check so it matches the current processing list.
		mUpdateRequestAuthorizer.failAuthorizeCheck(checkMode);
		refreshActionBar();
	}
	
	@Override
	public boolean isResume() {
		// Reports resumed whenever pause() has not set the flag.
		return !onpause;
	}
	
	@Override
	public Activity getCurrentActivityInstance() {
		return getActivity();
	}
	
	@Override
	public void refreshAppInfo() {
	}
}
