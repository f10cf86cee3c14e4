/*
 * Shows a list of apps not yet installed, with a per-row progress button and an action bar that
 * either downloads all of them or stops all running downloads. A tap first goes through the
 * request authorizer; its result comes back in mAuthorityHandler, which asks the server for device
 * profiles. Profile results reach authResultListener, which starts the download after a file-size
 * check dialog. mDownloadingList holds the keys this screen counts as downloading. It is rebuilt
 * from the cursor by countingProcessingItem, and it decides which action bar is shown. The
 * download item manager calls back through refreshObserver and downloadFailCallBackHandler to keep
 * the list and bar current.
 */
package com.nhn.android.nstore.naverappcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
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
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.RequestAuthorizer;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreFragment;
import com.nhn.android.nstore.dao.AppDetailInfoConnector;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfileConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.main.view.ActionButtonBar;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.widget.ProgressButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NaverCenterNewDownloadList extends NStoreFragment implements ScreenFilterCheckInterface {

    /**
     * Log tag, also passed to the retry handler.
     */
    private static String TAG = "NaverCenterNewDownloadList";
    NaverCenterAdapter adapter;
    ListView mListView = null;
    RequestAuthorizer mRequestAuthorizer = null;
    NaverAppListConnector mNaverAppListConnector;
    /**
     * App keys (original product ids) this screen treats as downloading; empty means the action
     * bar offers download-all, non-empty means stop-all.
     */
    ArrayList<String> mDownloadingList = new ArrayList<String>();
    public DownloadItemManagerInterface mDownloadItemManager = null;
    DownloadRetryDefaultHandler mDownloadRetryHandler;
    private ActionButtonBar mActionBar;
    private View noItemView = null;
    private View listView = null;
    private Cursor mCursor;
    /**
     * True while an all-apps request is in flight, so the authority result goes down the bulk
     * profile path instead of the single-row path.
     */
    private boolean isAllDownload = false;
    /**
     * Set by startDownloadAction and the bulk task, cleared in onResume; while false,
     * countingProcessingItem may purge stale downloads from the manager.
     */
    public boolean isDownloadStarted = false;
    public boolean isServiceStarted = false;
    View.OnTouchListener mTouchListener;

    /**
     * Creates the retry handler only once; a retry re-enters startDownloadAction with no button,
     * so the size check dialog runs again for that key.
     */
    private void makeDownloadRetryHandler() {
        if (mDownloadRetryHandler == null) {
            mDownloadRetryHandler = new DownloadRetryDefaultHandler(this, TAG,
                    new DownloadRetryHandler.DownloadRetryListener() {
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
     * Handed to serviceStart in onCreateView; once the download service is up it marks it started,
     * restarts the manager's progress thread and hides the progress indicator.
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
     * Manager callback for a failed download, with the app key in msg.obj.
     */
    private Handler downloadFailCallBackHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String appKey = (String) msg.obj;
            // A retry is queued only for keys this screen still counts as downloading; this runs
            // before the removal below, so a key still in the list is retried.
            if (mDownloadRetryHandler != null && mDownloadingList != null && mDownloadingList.contains(appKey)) {
                android.os.Message.obtain(mDownloadRetryHandler.getDownloadRetryHandler(), 0, appKey).sendToTarget();
            }
            int pkgStatus = StorePackageManager.getInstance().getPkgInstallStatus(appKey);
            // A key whose install status is now 10 is dropped from the downloading list, which can
            // flip the action bar back to download-all on the next refresh.
            if (pkgStatus == 10) {
                if (mDownloadingList != null && !mDownloadingList.isEmpty()) {
                    NLogger.i(TAG, "paused item remove from list");
                    mDownloadingList.remove(appKey);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Action bar button: with nothing downloading it starts download-all, otherwise it stops every
     * download in mDownloadingList.
     */
    public View.OnClickListener mAllButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.action_button) {
                if (mDownloadingList.size() == 0) {
                    // 다운로드 시작
                    Cursor allAppList = null;
                    try {
                        allAppList = NaverCenterManager.getNewDownloadAppList();
                        int downloadCount = NaverCenterManager.getDownloadedNewDownloadAppCount();
                        // If the number of new-download rows equals the number already downloaded,
                        // nothing is left to fetch, so install-all starts at once without asking
                        // for authority.
                        if (allAppList != null && allAppList.getCount() == downloadCount) {
                            mDownloadItemManager.startNaverCenterInstallAll(1);
                        }
                        else {
                            requestAuthority(v, true);

                        }
                    } catch (Exception e) {
                    } finally {
                        if (allAppList != null) {
                            allAppList.close();
                        }

                    }
                    NClicks.send("nac*n.all");    // 모두받기 클릭
                }
                else {
                    Iterator<String> it = mDownloadingList.iterator();
                    while (it.hasNext()) {
                        String appKey = it.next();
                        // Items with progress above 0 are paused so they can resume later; items
                        // that never made progress are removed outright and their status reset.
                        if (mDownloadItemManager.getProgress(appKey) > 0) {
                            // 다운로드 중지
                            mDownloadItemManager.pauseItem(appKey);
                        } else {
                            // 다운로드 삭제
                            removeItem(appKey);
                        }
                    }
                    // The list is cleared after the loop, not during it, so the iterator is never
                    // disturbed by its own removals.
                    mDownloadingList.clear();
                    if (mRequestAuthorizer != null) {
                        mRequestAuthorizer.close();
                    }
                    refreshList();
                    refreshActionBar();
                    isAllDownload = false;
                    NaverCenterActivity activity = (NaverCenterActivity)getActivity();
                    activity.setAllDownload(isAllDownload);
                    NClicks.send("nac*n.stop");    // 중지클릭
                }

            }
        }
    };

    /**
     * Posted by the download manager and the adapter; every message reloads the cursor and
     * re-picks the action bar.
     */
    public Handler refreshObserver = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            refreshList();
            refreshActionBar();
            super.handleMessage(msg);
        }
    };

    /**
     * Shared by every row: a tap on the row opens its app page via the key in the row tag, and a
     * tap on the progress button acts on the button's current state.
     */
    public View.OnClickListener mProgressButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.applist_item:
                    String appkey = (String) v.getTag();
                    processGoAppEnd(appkey);
                    break;
                case R.id.applist_progress:
                    ProgressButton progressbutton = (ProgressButton) v;

                    // 나중에 항상 버튼 들고 다녀야할까?
                    // 아니면 상태만 들고 다니고 버튼을 가져오는 방법 고려
                    int status = progressbutton.getButtonState();
                    switch (status) {
                        case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD:
                            // 다운로드 시작
                            requestAuthority(v, false);
                            NClicks.send("nac*n.down");    // 다운로드 클릭
                            break;
                        // A waiting item is removed entirely through stopDownload, not paused.
                        case ProgressButton.PROGRESS_BUTTON_STATE_WAITING:
                            stopDownload(progressbutton); // 설치큐에서 제거
                            NClicks.send("nac*u.install");    // 설치 클릭
                            break;
                        case ProgressButton.PROGRESS_BUTTON_STATE_INSTALL:
                            // 설치 시작
                            processInstall(progressbutton.mAppKey);
                            NClicks.send("nac*u.install");    // 설치 클릭
                            break;
                        case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED: // 다운로드 재개
                            startDownloadAction(progressbutton.mAppKey, progressbutton);
                            NClicks.send("nac*n.resume");
                            break;
                        // Any state not listed above is treated as running and is paused.
                        default:
                            // 다른 상태
                            pauseDownload(progressbutton);
                            NClicks.send("nac*n.pause");
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Receives RequestAuthorizer results; arg1 0 with arg2 0 continues to the profile check, and
     * every other arg1 code shows a toast. Whatever the outcome, the authorizer's processing is
     * cancelled and the loading dialog is hidden afterwards.
     */
    final Handler mAuthorityHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {
                case 0:
                    if (msg.arg2 == 0) {
                        if (isAllDownload == true) {
                            // Bulk path: the action bar button is passed along so a cancelled size
                            // dialog can make it clickable again.
                            processGetProfiles(mActionBar.findViewById(R.id.action_button));
                        } else {
                            if (msg.obj != null && msg.obj instanceof String) {
                                try {
                                    // Relies on list rows being tagged with their app key. If the
                                    // row is not on screen, the profile check runs by key alone.
                                    View appItem = mListView.findViewWithTag((String) msg.obj);
                                    final ProgressButton applistProgress = appItem == null ? null : (ProgressButton) appItem
                                    .findViewById(R.id.applist_progress);
                                    if (applistProgress != null) {
                                        getDeviceProfile(applistProgress);
                                    } else {
                                        // Falls back to the key-only overload, so the success
                                        // message later carries a String and startDownloadAction
                                        // runs with no button.
                                        getDeviceProfile((String) msg.obj, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    break;
                case 4:
                    Toast.makeText(AppContextHolder.get(), "로그인이 필요합니다.",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(AppContextHolder.get(), "실명인증이 필요합니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 7:
                    // 네트워크 오류
                    Toast.makeText(AppContextHolder.get(), R.string.nw_fail_dialog_message,
                            Toast.LENGTH_SHORT).show();
                    break;

                case 10:
                    Toast.makeText(AppContextHolder.get(), "설치정보 가져오기에 실패하였습니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    // 약관동의 하지 않음
                    Toast.makeText(AppContextHolder.get(), "약관동의를 하지 않았습니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 9:
                    // 이중잠금
                    Toast.makeText(AppContextHolder.get(), "이중잠금 인증에 실패하였습니다.",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(AppContextHolder.get(), "다운로드 인증에 실패하였습니다.",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 999:
                    Toast.makeText(AppContextHolder.get(),
                            "얘기지 못한 예외가 발생하였습니다. 잠시 후 다시 시도해주세요", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(AppContextHolder.get(), "다운로드 오류", Toast.LENGTH_SHORT)
                    .show();
                    break;
            }
            // Runs for every result code, so the authorizer is never left in its processing state.
            mRequestAuthorizer.processingCancel();
            try {
                hideLoadingDialog();
            }
            catch (IllegalArgumentException iae) {
                NLogger.e(TAG, "Network popup Error", iae);
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });
    AppDeviceProfileConnector mDeviceProfileConnector = null;
    static long LARGE_FILE_SIZE = 50 * 1024 * 1024L; // 50MB(업데이트 다운로드 용량
    // 확인 기준)

    public Handler authResultListener = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // msg.obj is either the app key (row not on screen) or the ProgressButton; the
                // String case is tested first because only a button can be cast below.
                case NaverCenterCommonUtil.MSG_DEVICE_CHECK_SUCCESS: {
                    if (msg.obj instanceof String) {
                        startDownloadAction((String) msg.obj, null);
                        break;
                    }
                    ProgressButton progressbutton = (ProgressButton) msg.obj;
                    startDownloadAction(progressbutton.mAppKey, progressbutton);
                    break;
                }

                // For SDK, terminal and carrier failures msg.obj is the app key, which is used to
                // disable that row's download button.
                case NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_SDK:
                    String packagName = (String) msg.obj;
                    adapter.setDownloadButtonEnable(packagName, false);
                    Toast.makeText(AppContextHolder.get(), "앱이 지원하지 않는 기기 또는 OS버전 입니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_NOT_SAIL:
                    String packageName = (String) msg.obj;
                    adapter.setDownloadButtonEnable(packageName, false);
                    Toast.makeText(AppContextHolder.get(), "판매 중지 되어 다운로드 할 수 없는 앱입니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_INFO:
                    Toast.makeText(AppContextHolder.get(), "설치정보 가져오기에 실패하였습니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_TERMINAL:
                    String packaName = (String) msg.obj;
                    adapter.setDownloadButtonEnable(packaName, false);
                    Toast.makeText(getActivity(), "앱이 지원하지 않는 기기 또는 OS버전 입니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_LARGEFILE:
                    Toast.makeText(AppContextHolder.get(), "파일 사이즈가 큰 파일이 있습니다.",
                            Toast.LENGTH_SHORT).show();
                    break;
                case NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_NETWORK:
                    String pkgName = (String) msg.obj;
                    adapter.setDownloadButtonEnable(pkgName, false);
                    Toast.makeText(getActivity(), "앱이 해당 통신사를 지원하지 않아서 다운로드 할 수 없습니다.",
                            Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_NETWORK_ERROR:
                    Toast.makeText(AppContextHolder.get(), "네트워크 오류 입니다.", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(AppContextHolder.get(), "다운로드 오류", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Runs after every message so the bar matches mDownloadingList even after a failure.
            refreshActionBar();
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The manager is set up in a fixed order: state filter, service start with
        // mPrepareCallback, refresh observer, then the fail handler. The fail handler is set after
        // makeDownloadRetryHandler so its retry target already exists.
        super.onCreateView(inflater, container, savedInstanceState);

        mRequestAuthorizer = new RequestAuthorizer(getActivity(),
                mAuthorityHandler);

        mTouchListener = new WindowObscuredCheckTouchListener(this).getTouchListener();

        mDownloadItemManager = DownloadItemManagerSelector.getInstance(getActivity());
        mDownloadItemManager.setDownloadStateFilter(3);
        mDownloadItemManager.serviceStart(mPrepareCallback);
        mDownloadItemManager.setRefreshObserver(refreshObserver);
        makeDownloadRetryHandler();
        mDownloadItemManager.setDownloadFailCallBackHandler(downloadFailCallBackHandler);
        mDownloadItemManager.setFragment(this);
        // Paired with unregisterReceiver in onDestroy.
        mDownloadItemManager.registerReceiver();

        // Both the empty view and the list view fill this vertical layout; only one is visible at
        // a time, toggled in onActivityCreated and refreshList.
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        noItemView = (View) inflater.inflate(
                R.layout.nstore_navercenter_no_item_view, null);
        layout.addView(noItemView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        listView = (View) inflater.inflate(
                R.layout.nstore_myapps_update_listview, null);

        mActionBar = (ActionButtonBar)listView.findViewById(R.id.action_bar);
        mActionBar.setClickListener(mAllButtonClickListener);
        mActionBar.setTouchListener(mTouchListener);

        mListView = (ListView) listView.findViewById(R.id.listView);
        layout.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        return layout;
    }

    /**
     * Picks the bar from mDownloadingList alone: zero entries shows download-all, one or more
     * shows stop-all.
     */
    private void refreshActionBar(){
        if(mActionBar != null){
            if(mDownloadingList.size() == 0){
                // 모두 받기 bar
                mActionBar.setAllDownloadBar();
            }else{
                // 모두 중지 bar
                mActionBar.setAllStopBar();
            }
        }
    }

    /**
     * For each row whose product is not marked purchased, fetches app details and writes them into
     * the local table when the server answers 200; the connector is closed on any response. The
     * cursor must have at least one row, because the do-while reads the first row before checking.
     */
    private void setNaverAppsDetailInfo(Cursor cursor) {

        cursor.moveToFirst();

        do {
            int originalProductIdIndex = cursor.getColumnIndex("originalProductId");
            String productId = cursor.getString(originalProductIdIndex);

            if (!NStoreBaseDataConnector.isPurchasedApp(productId)) {

                AppDetailInfoConnector appDetailInfoConnector = new AppDetailInfoConnector();
                AppKey appkey = new AppKey();
                appkey.mOriginalProductId = productId;
                appDetailInfoConnector.mAppKey = appkey;

                if (appDetailInfoConnector.mAppKey == null) {
                    appDetailInfoConnector.close();
                    return;
                }

                appDetailInfoConnector.open(new JSONDataConnectorListener() {

                    @Override
                    public void onResult(int httpCode,
                                         HttpJsonDataConnector connector) {

                        if (httpCode == 200) {
                            AppDetailInfoConnector conn = (AppDetailInfoConnector) connector;
                            AppInfo appinfo = conn.getAppInfo();

                            setAppDetailInfo(appinfo);
                        }
                        connector.close();
                    }
                });
            }

        }
        while (cursor.moveToNext());
    }

    private void setAppDetailInfo(AppInfo appInfo) {

        if (appInfo != null) {
            appInfo.commitNaverAppIntoTable();
        }
    }

    private void initProcessingList() {
        List<String> mList = NaverCenterManager.getDownloadingList();
        Iterator<String> iterator = mList.iterator();
        while (iterator.hasNext()) {
            mDownloadingList.add(iterator.next());
        }
        refreshActionBar();
    }

    /**
     * Loads the list once: a non-empty cursor gets an adapter and a list, an empty one shows the
     * all-installed view and hides the activity's tab bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mCursor = NaverCenterManager.getNewDownloadAppList();

        try {
            if (mCursor != null && mCursor.getCount() > 0) {
                noItemView.setVisibility(View.GONE);
                adapter = new NaverCenterAdapter(getActivity(),
                        mCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                adapter.setActivity(getActivity());
                adapter.setFragment(this);
                adapter.setRefreshObserver(refreshObserver);
                adapter.mTabKind = NaverCenterAdapter.TAB_NEWDOWNLOAD;
                // The obscured-window touch filter is attached only when SDK_INT is above 8.
                if (Build.VERSION.SDK_INT > 8) {
                    adapter.setOnTouchListener(mTouchListener);
                }
                adapter.setButtonClickListener(mProgressButtonClickListener);
                adapter.mDownloadItems = mDownloadItemManager;

                View bottomNoneView = new View(getActivity());
                // Alpha 00 makes this footer fully transparent; addFooterView with isSelectable
                // false adds 63dp of empty, untappable space under the last row.
                bottomNoneView.setBackgroundColor(Color.parseColor("#00FFFFFF"));

                bottomNoneView.setMinimumHeight(ScreenInfo.dp2px(63));
                mListView.addFooterView(bottomNoneView,null,false);

                mListView.setAdapter(adapter);
                // countingProcessingItem walks rows with moveToNext from the fresh cursor's start,
                // so it must run before setNaverAppsDetailInfo, which leaves the cursor moved
                // along; swapped, the count would see no rows.
                countingProcessingItem(mCursor);
                setNaverAppsDetailInfo(mCursor);
                refreshActionBar();

            } else {
                noItemView.setVisibility(View.VISIBLE);
                noItemView.findViewById(R.id.navercenter_no_item).setVisibility(View.VISIBLE);
                NaverCenterActivity activity = (NaverCenterActivity)getActivity();
                activity.setTabBarVisibility(false);
                ((ImageView)noItemView.findViewById(R.id.navercenter_no_item_image)).setBackgroundResource(R.drawable.icon_down_done);
                ((TextView)noItemView.findViewById(R.id.navercenter_no_item_text)).setText("모든 앱이 설치되어 있습니다.");
            }

        } catch (Exception e) {
            NLogger.e(TAG, "onCreateView Error", e);
        } finally {
            if (mCursor != null) {
                mCursor.deactivate();
                mCursor.close();
            }
        }
    }

    /**
     * Rebuilds mDownloadingList from rows whose installStatus counts as downloading and returns
     * how many there were. It advances with moveToNext, so callers must place the cursor before
     * the first row. Rows missing either column are skipped.
     */
    private int countingProcessingItem(Cursor cursor) {

        int count = 0;

        mDownloadingList.clear();

        if (cursor != null && cursor.getCount() > 0) {
            int installStatusIndex;
            int originalProductIdIndex;

            while (cursor.moveToNext()) {
                installStatusIndex = cursor.getColumnIndex("installStatus");
                originalProductIdIndex = cursor.getColumnIndex("originalProductId");

                if (originalProductIdIndex > -1 && installStatusIndex > -1) {
                    String productId = cursor.getString(originalProductIdIndex);
                    int status = cursor.getInt(installStatusIndex);
                    if (PkgStatus.isDownloadingPkgInstallStatus(status)) {
                        mDownloadingList.add(productId);
                        count++;
                    }
                }
            }
        }

        boolean downloadListEmpty = mDownloadingList.isEmpty();
        // 이게 최선인가에 대한 고려
        if (mDownloadItemManager.getTempApkFileSize() == 0 && !downloadListEmpty && !isDownloadStarted) {
            mDownloadItemManager.removeAllItem(mDownloadingList);
            count = 0;
        }


        return count;
    }

    /**
     * Does nothing until the adapter exists and the fragment is attached. Each call fetches a new
     * cursor and recounts the downloading keys.
     */
    public void refreshList() {
        if (adapter != null && getActivity() != null) {
            mCursor = NaverCenterManager.getNewDownloadAppList();
            if (mCursor != null && mCursor.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                noItemView.setVisibility(View.GONE);
                countingProcessingItem(mCursor);

                // changeCursor swaps in the new cursor and closes the previous one, as
                // CursorAdapter does.
                adapter.changeCursor(mCursor);
                adapter.notifyDataSetChanged();
            } else {
                listView.setVisibility(View.GONE);

                noItemView.setVisibility(View.VISIBLE);
                noItemView.findViewById(R.id.navercenter_no_item).setVisibility(View.VISIBLE);
                NaverCenterActivity activity = (NaverCenterActivity)getActivity();
                activity.setTabBarVisibility(false);
                ((ImageView)noItemView.findViewById(R.id.navercenter_no_item_image)).setBackgroundResource(R.drawable.icon_down_done);
                ((TextView)noItemView.findViewById(R.id.navercenter_no_item_text)).setText("모든 앱이 설치되어 있습니다.");
                // On an empty cursor this just clears mDownloadingList, since the purge condition
                // needs a non-empty list.
                countingProcessingItem(mCursor);
                if (mCursor != null) {
                    mCursor.close();
                }

                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * item을 아예 삭제하려면 호출
     * @param progressbutton
     */
    private void stopDownload(ProgressButton progressbutton) {
        // Removing from the manager also resets the stored status and download id, through
        // removeItem.
        removeItem(progressbutton.mAppKey); // 다운로드 취소시 다운로드 제거
        removeProcessingList(progressbutton.mAppKey);
        refreshList();
        refreshActionBar();
    }

    /**
     * Cancels an item in the manager, sets its install status to the value getPkgStatusWhenCancel
     * gives for the key, and clears its download id to -1.
     */
    private void removeItem(String appkey) {
        mDownloadItemManager.removeItem(appkey);
        AppKey key = AppKey.selectAppKeyByAppId(appkey);
        StorePackageManager.getInstance().setPkgInstallStatus(key, NStoreBaseDataConnector.getPkgStatusWhenCancel(key));
        StorePackageManager.getInstance().setDownloadId(appkey, -1);
    }

    /**
     * 중지버튼을 눌렀을때
     * @param progressbutton
     */
    private void pauseDownload(ProgressButton progressbutton) {
        // The item stays in the manager paused, but leaving mDownloadingList can switch the bar
        // back to download-all.
        mDownloadItemManager.pauseItem(progressbutton.mAppKey);

        removeProcessingList(progressbutton.mAppKey);
        refreshList();
        refreshActionBar();
    }

    private void removeProcessingList(String productId) {
        mDownloadingList.remove(productId);
    }

    /**
     * Sets isDownloadStarted before the dialog so a refresh in between cannot purge the item. The
     * size passes only if it is all digits: "12345678" gives 12345678, while "12.5MB" or empty
     * gives 0. Bypass and positive both start the download; positive also refreshes the list, and
     * negative does nothing. Always returns true.
     */
    private boolean startDownloadAction(final String appKey, final ProgressButton progressbutton) {
        isDownloadStarted = true;
        String sizeString = NStoreBaseDataConnector.getFileSize(appKey);
        long fileSize = 0;
        if (!TextUtils.isEmpty(sizeString) && TextUtils.isDigitsOnly(sizeString)) {
            fileSize = Long.parseLong(sizeString);
        }
        DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(),
                DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize, new DialogListener() {
                    @Override
                    public void bypass() {
                        startDownload(appKey, progressbutton);
                    }

                    @Override
                    public void positive() {
                        startDownload(appKey, progressbutton);
                        refreshList();
                    }

                    @Override
                    public void negative() {

                    }
                });
        return true;
    }

    /**
     * Disables v so it cannot be tapped again while the request runs; requests that fail do not
     * re-enable it here. For a single app v must be a ProgressButton, because its key is read by
     * cast. For all apps the key stays empty. The result arrives in mAuthorityHandler.
     */
    protected void requestAuthority(View v, final boolean all) {
        v.setClickable(false);
        isAllDownload = all;
        NaverCenterActivity activity = (NaverCenterActivity)getActivity();
        activity.setAllDownload(isAllDownload);
        String key = "";
        if (!all) {
            key = ((ProgressButton) v).mAppKey;
        }

        mRequestAuthorizer.requestAuthorityByAppId(0, 8, key, true);
    }

    private void processGoAppEnd(String appKey) {

        String requestUrl = WebViewUrlUtils.format(appKey);
        // Opens the app page only when WebViewUrlUtils produced a URL for the key.
        if (requestUrl != null && appKey != null) {
            AppEndPageLauncher.requestAppEndInfo(getActivity(), requestUrl, "go_home");
        }
    }

    /**
     * Installs a downloaded file for the key; if the manager cannot start it, the status is reset
     * to 0, the download id to -1, and the list is refreshed.
     */
    private void processInstall(String productId) {
        AppKey key = AppKey.selectAppKeyByAppId(productId);
        if (key != null) {
            boolean bRet = mDownloadItemManager.startInstallAll(productId);
            if (!bRet) {
                Toast.makeText(getActivity(), "설치파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                StorePackageManager.getInstance().setPkgInstallStatus(key, 0);
                StorePackageManager.getInstance().setDownloadId(key.getOriginalProductId(), -1);
                refreshList();
            }
        }
    }

    /**
     * Callers include authResultListener after the size dialog and the retry handler.
     */
    public void startDownload(String appId, ProgressButton progressbutton) {
        if (progressbutton != null) {
            // Shows the started state at once, before the manager reports progress.
            progressbutton.setButtonStateWhenJustDownloadStart(); // 버튼 좀 보이게 하려고

        }
        // The contains check keeps each key once, so a resume or retry does not add it twice.
        if (!mDownloadingList.contains(appId)) {
            mDownloadingList.add(appId);
        }

        AppKey key = new AppKey(appId);

        String title = NStoreBaseDataConnector.getTitleByKey(key);
        mDownloadItemManager.addDownload(appId, title);
        refreshActionBar();
        // add 할 때 변경
        AppStatusApiBO.getInstance().registerStatus(getActivity().getApplicationContext(), PackageInstallStatus.STATUS_DOWNLOADED, key);
        NStoreBaseDataConnector.updateIsPurchasedApp(appId, true);

    }

    /**
     * Bulk path after authority succeeds. The adapter's cursor is rewound to -1 because
     * countingProcessingItem reads it with moveToNext. Only when there are more rows than running
     * downloads are candidates gathered; otherwise nothing else is done. An empty adapter
     * refreshes the bar and alerts that there is nothing to download.
     */
    public void processGetProfiles(View downloadButton) {
        if (adapter != null && (adapter.getCount() > 0)) {
            Cursor cursor = adapter.mDownloadItemList;
            final View v = downloadButton;
            if (cursor != null) {
                cursor.moveToPosition(-1);
            }
            int processingcount = countingProcessingItem(cursor);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                int i;
                if (count > processingcount) {
                    int originalProductIdIndex;
                    int fileSizePosition = -1;
                    final ArrayList<String> allProcessingList = new ArrayList<String>();
                    long fileSize = 0;
                    String sizeString;
                    // Every row is checked, and rows already downloading are left out by the
                    // status check below.
                    for (i = 0; i < count; i++)
                    {
                        cursor.moveToPosition(i);
                        originalProductIdIndex = cursor
                                .getColumnIndex("originalProductId");

                        String productId = cursor.getString(originalProductIdIndex);
                        if (productId != null) {
                            AppKey key = AppKey.selectAppKeyByAppId(productId);
                            if (key != null) {
                                int status = StorePackageManager.getInstance().getPkgInstallStatus(productId);
                                NLogger.i(TAG, PkgStatus.getPkgStatusForLogPrint(status));
                                // Only rows whose install status is 1, 0 or 10 are gathered.
                                // Example: three such rows with sizes "1000", "2000" and "abc"
                                // give a total of 3000 and three keys, because a non-digit size
                                // adds 0.
                                if ((status == 1)
                                        || (status == 0)
                                        || (status == 10)) {

                                    fileSizePosition = cursor
                                            .getColumnIndex("fileSize");
                                    sizeString = cursor
                                            .getString(fileSizePosition);

                                    if (!TextUtils.isEmpty(sizeString) &&
                                            TextUtils.isDigitsOnly(sizeString)) {
                                        fileSize += Long.parseLong(sizeString); // 다운로드
                                    }

                                    allProcessingList.add(productId);
                                }
                            }
                        }
                    }

                    // The summed size decides whether the large-file dialog is shown. Bypass and
                    // positive both send the gathered keys to getDeviceProfiles. Negative
                    // re-enables the button and removes the downloading keys from the manager.
                    DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(),
                            DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize, new DialogListener() {
                                @Override
                                public void bypass() {
                                    getDeviceProfiles(allProcessingList);
                                }

                                @Override
                                public void positive() {
                                    getDeviceProfiles(allProcessingList);
                                }

                                @Override
                                public void negative() {
                                    if (v != null) {
                                        v.setClickable(true);
                                    }
                                    if (mDownloadItemManager != null) {
                                        mDownloadItemManager.removeAllItem(mDownloadingList);
                                    }
                                }
                            },
                            new AlertDialogUtils.AlertDialogListener() {
                                @Override
                                public void positive(DialogInterface dialog, int which) {
                                    refreshActionBar();
                                }

                                @Override
                                public void negative(DialogInterface dialog, int which) {
                                }
                            }
                    );
                }
            }
        }
        else {
            refreshActionBar();
            AlertDialogUtils.alert(getActivity(), "다운로드 대상이 없습니다.");
        }
    }

    /**
     * Sends every key in one profile request, joined with a trailing comma: ["a", "b"] becomes
     * "a,b,". Always returns false.
     */
    boolean getDeviceProfiles(ArrayList<String> applist)
    {

        final ArrayList<String> appList = applist;

        Iterator<String> iterator = applist.iterator();
        StringBuilder sb = new StringBuilder();

        while (iterator.hasNext()) {

            sb.append(iterator.next());
            sb.append(",");

        }

        mDeviceProfileConnector = new AppDeviceProfileConnector();

        if (mDeviceProfileConnector != null)
        {
            mDeviceProfileConnector.requestProfiles(
                    new JSONDataConnectorListener() {

                        @Override
                        public void onResult(int httpCode, HttpJsonDataConnector connector)
                        {
                            NLogger.i(TAG, "profile connector onResult");
                            connector.close();

                            // getAppKeyList is given authResultListener along with the keys, and
                            // only the keys it returns go on.
                            List<AppKey> appKeys = NaverCenterCommonUtil.getAppKeyList(appList, authResultListener, (AppDeviceProfileConnector) connector);
                            if (!appKeys.isEmpty()) {
                                // 버튼 다운로드 보이게 하기
                                readyButton();
                                mActionBar.setAllStopBar();
                                // The bulk task and the purchase call both get the same key list.
                                new DownloadAsynTask().execute(appKeys);
                                // 여기서 구매 필요함
                                new CallApiPurchase(getActivity(), false).execute(appKeys);
                            }
                        }
                    }, sb.toString());
        }

        return false;
    }

    /**
     * Puts visible rows into the just-started look unless their install status is 4 or 1.
     */
    private void readyButton() {

        View targetView = null;
        AppListItem item = null;

        // 리스트에 있는 모든 아이템에 대해 버튼 클릭시 해당 아이템의 버튼이 다운로드 버튼으로 보이게 함
        for (int i =0; i < mListView.getCount(); i++)
        {
            // getChildAt only returns rows on screen and gives null past them; the instanceof test
            // skips those nulls, so off-screen rows are left alone.
            targetView = mListView.getChildAt(i);
            if (targetView instanceof AppListItem) {
                item = (AppListItem)mListView.getChildAt(i);

                if (item != null) {
                    String productId = item.getProgressProductId();
                    if (!TextUtils.isEmpty(productId)) {
                        int pkgStatus = StorePackageManager.getInstance().getPkgInstallStatus(productId);
                        if (pkgStatus != 4 && pkgStatus != 1) {
                            item.getProgressButton().setButtonStateWhenJustDownloadStart();
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets AddDownloadAll read and update this fragment's downloading list, manager, started flag
     * and views through the enclosing instance.
     */
    class DownloadAsynTask extends AddDownloadAll {
        @Override
        void setDownloadStarted(boolean isDownloadStarted) {
            getThis().isDownloadStarted = isDownloadStarted;
        }

        @Override
        ArrayList<String> getDownloadingList() {
            return getThis().mDownloadingList;
        }

        @Override
        DownloadItemManagerInterface getDownloadItemManagerInterface() {
            return getThis().mDownloadItemManager;
        }

        @Override
        void refreshCursor() {
            getThis().refreshList();
            getThis().refreshActionBar();
        }

        /**
         * Uses the shared mDeviceProfileConnector, that is the connector from the most recent
         * profile request.
         */
        @Override
        void updateFileSize() {
            if (mDeviceProfileConnector != null) {
                mDeviceProfileConnector.updateInstallInfo();
            }
        }
    }

    /**
     * Gives the inner task a plain reference to the enclosing fragment.
     */
    public NaverCenterNewDownloadList getThis(){
        return this;
    }

    /**
     * The shared mDeviceProfileConnector field is replaced on each call, and the callback reads
     * its profile through the connector created by that same call.
     */
    boolean getDeviceProfile(final ProgressButton progressbutton) {
        return getDeviceProfile(progressbutton.mAppKey, progressbutton);
    }

    /**
     * Checks the profile in a fixed order: SDK, then selling, then terminal, then carrier. Only
     * the first failure is posted to authResultListener, with the app key. On success the install
     * info is updated first, then the success message carries the button if there is one,
     * otherwise the key. The return value is always false.
     */
    private boolean getDeviceProfile(final String appKey, final ProgressButton progressbutton) {
        final AppDeviceProfileConnector profileConnector = new AppDeviceProfileConnector();
        mDeviceProfileConnector = profileConnector;

        if (mDeviceProfileConnector != null) {
            boolean isOpen = mDeviceProfileConnector.requestProfiles(
                    new JSONDataConnectorListener() {

                        @Override
                        public void onResult(int httpCode,
                                             HttpJsonDataConnector connector) {
                            connector.close();
                            if (!profileConnector.mAppDeviceProfile.isValidSDK()) {
                                android.os.Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_SDK, appKey).sendToTarget();
                                return;
                            }
                            else if (!profileConnector.mAppDeviceProfile
                                    .isSelling()) {

                                android.os.Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SAIL, appKey).sendToTarget();
                                return;
                            }
                            else if (!profileConnector.mAppDeviceProfile
                                    .isSupportedTerminal()) {

                                android.os.Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_TERMINAL, appKey).sendToTarget();
                                return;
                            }
                            else if (!profileConnector.mAppDeviceProfile
                                    .isSupportedNetworkVendor()) {

                                android.os.Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_NETWORK, appKey).sendToTarget();
                                return;
                            }
                            else {

                                profileConnector.updateInstallInfo();

                                android.os.Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_DEVICE_CHECK_SUCCESS, progressbutton != null ? progressbutton : appKey).sendToTarget();
                            }
                        }
                    }, appKey);

            if (isOpen) {

            }
        }
        return false;
    }

    /**
     * Closes the adapter's current cursor when the fragment stops; onResume reloads one through
     * refreshList.
     */
    @Override
    public void onStop() {
        if (adapter != null) {
            Cursor c = adapter.getCursor();
            if (c != null) {
                c.close();
            }
        }
        super.onStop();

    }

    /**
     * For IO management
     */
    @Override
    public void onPause()
    {
        // Sets the flag that isResume reports, for the screen-filter check.
        NLogger.i(TAG, "새로설치 리스트 onPause");
        onpause = true;
        super.onPause();
    }

    /**
     * For IO management
     */
    @Override
    public void onResume()
    {
        NLogger.i(TAG, "새로설치 리스트 onResume");
        // Resetting this lets countingProcessingItem purge stale downloads on the refresh that
        // follows.
        isDownloadStarted = false;
        onpause = false;
        if (mDownloadItemManager != null) {
            refreshList();
            refreshActionBar();
        }
        super.onResume();
    }

    /**
     * Destroy related Adapter, Receiver
     */

    @Override
    public void onDestroy()
    {
        // If unregistering or finalizing throws, the manager reference is dropped, which also
        // skips the timer cancel below.
        try {
            mDownloadItemManager.unregisterReceiver();
            mDownloadItemManager.finalize();
        } catch (Throwable e) {
            mDownloadItemManager = null;
            e.printStackTrace();
        }
        if (mDownloadItemManager != null && mDownloadItemManager.getTimer() != null) {
            mDownloadItemManager.getTimer().cancel();
        }
        if (adapter != null) {
            adapter.setOnTouchListener(null);
        }

        if (mRequestAuthorizer != null) {
            mRequestAuthorizer.close();
        }

        onpause = false;

        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 3000 restarts the authority request, 3001 reloads the app page; in both cases the
        // fragment is then set on the manager again.
        switch (requestCode) {
            case 3000:
                mRequestAuthorizer.restartAuthority();
                break;
            case 3001:
                AppEndPageLauncher.requestAppEndInfoByCallBack(getActivity());
                break;
        }
        mDownloadItemManager.setFragment(this);
        if (adapter != null) {
            adapter.setOnTouchListener(null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void notiOnPause() {
        if (mDownloadItemManager != null) {
            mDownloadItemManager.notiOnPause();
        }
    }

    /**
     * Restarts the progress thread before forwarding resume to the manager, as mPrepareCallback
     * does on service start.
     */
    public void notiOnResume() {
        if (mDownloadItemManager != null) {
            mDownloadItemManager.restartProgressThread();
            mDownloadItemManager.notiOnResume();
        }
    }

    /**
     * True between onPause and onResume; reset again in onDestroy.
     */
    public boolean onpause = false;
    @Override
    public boolean isResume() {
        return !onpause;
    }

    @Override
    public Activity getCurrentActivityInstance() {
        return getActivity();
    }
}
