/*
 * Fragment that lists the user's apps from a cursor supplied by the hosting MyAppsDownloadActivity
 * and drives per-row download, install, run and uninstall actions through a shared
 * DownloadItemManagerInterface. Row clicks go through one listener that dispatches on view id and
 * then on button state. A download is two-phase: startDownloadAction first fetches a device
 * profile over the network, caches the file size in mFileSizeMap, then re-enters itself to show a
 * size-check dialog before startDownload enqueues the item. Deleted apps are checked by a chain of
 * profile requests driven by a shared index. A package-removal broadcast, the refreshObserver
 * handler and most failure paths end in refreshDeletedApp, which re-queries and calls refreshList.
 */
package com.nhn.android.nstore.main.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.bo.PkgStatusMonitor;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.NStoreFragment;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfileConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.main.AddDeletedAppAsyncTaskExecutor;
import com.nhn.android.nstore.main.MyAppsDownloadActivity;
import com.nhn.android.nstore.main.NstoreActivityLauncher;
import com.nhn.android.nstore.main.endUi.EndSNB;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.search.ui.UICommonProfile;
import com.nhn.android.widget.ProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passed as `this` to WindowObscuredCheckTouchListener and AddDeletedAppAsyncTaskExecutor, which
 * call back through the overridden methods near the end of the class.
 */
public class MyAppsInstalledList extends NStoreFragment implements
        DeleteAppAsyncTaskDelegate, ScreenFilterCheckInterface {
    private static String TAG = "MyAppsInstalledList";

    /**
     * Maps an app id to its file size as a string, filled from profile responses; whether an id
     * has an entry decides if startDownloadAction must request a profile first.
     */
    Map<String, String> mFileSizeMap = new HashMap<String, String>();

    /**
     * Ids of rows counted as downloading; rebuilt by each countingDownloadingItem call and trimmed
     * by downloadFailCallBackHandler.
     */
    List<String> mProcessingList = new ArrayList<String>();
    public ListView mListView = null;

    MyAppsAdapter adapter;
    public DownloadItemManagerInterface mDownloadItemManager = null;
    /**
     * Set by any download attempt and reset in onResume; while it is false,
     * countingDownloadingItem may remove items from the manager.
     */
    public boolean isDownloadStarted = false;
    public boolean isServiceStarted = false;

    DownloadRetryDefaultHandler downloadRetryHandler;

    static long LARGE_FILE_SIZE = 52428800L;

    View.OnTouchListener mTouchListener;


    /**
     * Given to serviceStart in onCreateView after mDownloadItemManager is assigned, so onStart can
     * use it; both outcomes close the loading dialog.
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
     * Registered in onCreateView and unregistered in onDestroy; the action string must match the
     * one sent exactly, spelling included.
     */
    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "storePackagerManger.PKG_REMOVE")) {
                refreshDeletedApp();
            }

        }
    };

    /**
     * Installed as the download manager's fail callback; msg.obj must carry the app id as a String
     * or the cast throws.
     */
    private Handler downloadFailCallBackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 일시정지된 앱은 진행 중 목록에서 제거
            String appId = (String) msg.obj;

            int status = StorePackageManager
                    .getInstance().getPkgInstallStatus(appId);

            // The id is removed only when the stored install status equals 10 and the list has
            // entries.
            if (status == 10
                    && mProcessingList != null && !mProcessingList.isEmpty()) {
                NLogger.i(TAG, "paused item remove from list");
                mProcessingList.remove(appId);
            }

            super.handleMessage(msg);
        }

    };

    /**
     * One listener shared by each row's progress button, the row itself and its delete button; it
     * dispatches on view id, then sends a click statistic code after the action.
     */
    public View.OnClickListener mProgressButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.downloadlist_progress:
                ProgressButton button = (ProgressButton) v;

                // Paused, update and download states all go through startDownloadAction; a waiting
                // item is removed through stopDownload, and any other state is paused.
                switch (button.getButtonState()) {
                case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED:

                    startDownloadAction(button.mAppKey, button);
                    NClicks.send("dwn.resume");
                    break;

                case ProgressButton.PROGRESS_BUTTON_STATE_UPDATE:
                case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD:
                    startDownloadAction(button.mAppKey, button);
                    NClicks.send("dwn.download");
                    break;
                case ProgressButton.PROGRESS_BUTTON_STATE_INSTALL:

                    processInstall(button.mAppKey);
                    NClicks.send("dwn.install");

                    break;
                case ProgressButton.PROGRESS_BUTTON_STATE_RUN:

                    startActivity(button);
                    NClicks.send("dwn.open");
                    break;

                case ProgressButton.PROGRESS_BUTTON_STATE_WAITING:
                    stopDownload(button);
                    NClicks.send("dwn.pause");
                    break;

                default:
                    pauseDownload(button);
                    NClicks.send("dwn.pause");
                    break;
                }
                break;
            case R.id.downloadlist_item:
                // The row's tag holds the app id; a stopped service shows a toast instead of
                // opening the app's end page.
                String appId = (String) v.getTag();
                AppKey key = AppKey.selectAppKeyByAppId(appId);

                int serviceStatus = StorePackageManager.getInstance()
                        .getServiceStatus(key);

                if (ServiceTypeCode.isStopService(serviceStatus)) {
                    Toast.makeText(getActivity(), R.string.stop_service_app,
                            Toast.LENGTH_SHORT).show();
                } else {
                    launchAppEnd(appId);
                    NClicks.send("dwn.append");
                }

                break;

            case R.id.downloadlist_deletebutton:
                processGoAppDelete((String) v.getTag());
                NClicks.send("dwn.del");
                break;
            }

        }
    };

    /**
     * Reads rows with moveToNext from the cursor's current position, so a fresh cursor (position
     * -1) is read from its first row; returns the count and leaves the counted ids in
     * mProcessingList.
     */
    private int countingDownloadingItem(Cursor cursor) {

        int cnt = 0;

        mProcessingList.clear();

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int idKey = cursor
                        .getColumnIndex("originalProductId");
                int pkgStateKey = cursor
                        .getColumnIndex("pkgStatus");
                int pkgInstallStatusKey = cursor
                        .getColumnIndex("installStatus");

                int pkgstate = cursor.getInt(pkgStateKey);
                int pkgInstallStatus = cursor.getInt(pkgInstallStatusKey);
                String appId = cursor.getString(idKey);

                // A row counts when pkgStatus is not 7 and its install status is a downloading
                // one; for rows (0, downloading), (7, downloading), (0, not downloading) the count
                // is 1.
                if (pkgstate != 7
                        && PkgStatus
                                .isDownloadingPkgInstallStatus(pkgInstallStatus)) {
                    mProcessingList.add(appId);
                    cnt++;
                }
            }
        }

        // With no temp APK bytes, ids counted and no download started since the last resume, the
        // counted items are removed from the manager and the count drops to 0.
        if (mDownloadItemManager.getTempApkFileSize() == 0
                && !mProcessingList.isEmpty() && !isDownloadStarted) {
            mDownloadItemManager.removeAllItem(mProcessingList);
            cnt = 0;
        }

        return cnt;
    }

    /**
     * Needs an adapter, which exists only if onCreateView found rows, and a live host activity;
     * takes a new cursor from the activity each call and hands it to changeCursor, which closes
     * the previous one.
     */
    public void refreshList() {

        if (adapter == null)
            return;

        MyAppsDownloadActivity act = (MyAppsDownloadActivity) getActivity();

        if (act == null)
            return;

        Cursor cursor = act.getAppListCursor();

        int cnt = 0;
        if (cursor != null) {
            cnt = countingDownloadingItem(cursor);
            adapter.mDownloadingItemCount = cnt;
            adapter.changeCursor(cursor);
            adapter.notifyDataSetChanged();
        }

        // The empty message depends on the tab: on the deleted tab with no deleted apps it says so
        // and hides the filter button, otherwise it offers the button that clears the filters.
        if ((cursor == null || cursor.getCount() <= 0) && mEmptyText != null
                && mEmptyButtonView != null) {
            if (act.mViewingTab == EndSNB.DOWNLOAD_DELETED) {
                if (mDeletedAppCursor == null
                        || mDeletedAppCursor.getCount() <= 0) {
                    mEmptyText.setText(R.string.no_deleted_applist);
                    mEmptyButtonView.setVisibility(View.GONE);
                } else {
                    mEmptyText.setText(R.string.no_download_applist_filter);
                    mEmptyButtonView.setVisibility(View.VISIBLE);
                }

            } else {
                mEmptyText.setText(R.string.no_download_applist_filter);
                mEmptyButtonView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends an asynchronous profile request for appId; the listener checks, in order, missing
     * profile, SDK, terminal, network vendor, selling and purchased, and the first failing check
     * updates the stored status, toasts and refreshes; the returned value does not reflect the
     * outcome.
     */
    boolean getDeviceProfile(String appId, ProgressButton progressButton) {

        AppDeviceProfileConnector deviceProfileConnector = new AppDeviceProfileConnector();
        deviceProfileConnector.requestProfiles(new JSONDataConnectorListener() {

            @Override
            public void onResult(int nCode, HttpJsonDataConnector connector) {
                if (connector != null) {
                    AppDeviceProfileConnector mDeviceProfileConnector = (AppDeviceProfileConnector) connector;

                    if (mDeviceProfileConnector.mAppDeviceProfile == null) {

                        mDeviceProfileConnector.close();

                    } else if (!mDeviceProfileConnector.mAppDeviceProfile
                            .isValidSDK()) {
                        // The first four failures disable the row's button; the not-purchased case
                        // only clears the purchased flag.
                        adapter.setDownloadButtonEnable(appId, false);
                        NStoreBaseDataConnector.updateServiceStatus(appId,
                                ServiceTypeCode.UNSUPPORTED);
                        Toast.makeText(getActivity(), "앱이 지원하지 않는 SDK 입니다.",
                                Toast.LENGTH_SHORT).show();
                        refreshDeletedApp();

                    } else if (!mDeviceProfileConnector.mAppDeviceProfile
                            .isSupportedTerminal()) {
                        adapter.setDownloadButtonEnable(appId, false);
                        NStoreBaseDataConnector.updateServiceStatus(appId,
                                ServiceTypeCode.UNSUPPORTED);
                        Toast.makeText(getActivity(), "앱이 지원하지 않는 장치 입니다.",
                                Toast.LENGTH_SHORT).show();
                        refreshDeletedApp();

                    } else if (!mDeviceProfileConnector.mAppDeviceProfile
                            .isSupportedNetworkVendor()) {
                        adapter.setDownloadButtonEnable(appId, false);
                        NStoreBaseDataConnector.updateServiceStatus(appId,
                                ServiceTypeCode.UNSUPPORTED);
                        Toast.makeText(AppContextHolder.get(),
                                "앱이 지원하지 않는 통신사입니다.", Toast.LENGTH_SHORT).show();
                        refreshDeletedApp();
                    } else if (!mDeviceProfileConnector.mAppDeviceProfile
                            .isSelling()) {
                        adapter.setDownloadButtonEnable(appId, false);
                        NStoreBaseDataConnector.updateServiceStatus(appId,
                                ServiceTypeCode.DEVELOPER_DELETE);

                        Toast.makeText(getActivity(), "판매 중지 되어 다운로드 할 수 없는 앱입니다.",
                                Toast.LENGTH_SHORT).show();
                        refreshDeletedApp();

                    } else if (!mDeviceProfileConnector.mAppDeviceProfile
                            .isPurchased()) {

                        NStoreBaseDataConnector.updateIsPurchasedApp(appId,
                                false);
                        Toast.makeText(getActivity(), "구매하지 않은 앱입니다.",
                                Toast.LENGTH_SHORT).show();
                        refreshDeletedApp();

                    } else {
                        // startDownloadAction requests a profile whenever mFileSizeMap has no
                        // entry for appId, so the map is updated before the call.
                        mDeviceProfileConnector.updateFileSize(mFileSizeMap);
                        startDownloadAction(appId, progressButton);

                        if (mDeviceProfileConnector != null) {
                            mDeviceProfileConnector.close();
                        }
                    }
                }
            }
        }, appId);

        return false;

    }

    /**
     * Setup order matters: the download manager is configured and its service started before the
     * list exists, and the retry handler is built before it is handed to the manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("storePackagerManger.PKG_REMOVE");
        getActivity().registerReceiver(mPackageReceiver, filter);

        mTouchListener = new WindowObscuredCheckTouchListener(this)
                .getTouchListener();

        mDownloadItemManager = DownloadItemManagerSelector
                .getInstance(getActivity());
        mDownloadItemManager.setFragment(this);
        mDownloadItemManager.setDownloadStateFilter(2);
        mDownloadItemManager.serviceStart(mPrepareCallback);
        mDownloadItemManager.setRefreshObserver(refreshObserver);
        mDownloadItemManager.registerReceiver();

        makeDownloadRetryHandler();
        mDownloadItemManager.setDownloadRetryHandler(downloadRetryHandler);
        mDownloadItemManager
                .setDownloadFailCallBackHandler(downloadFailCallBackHandler);

        LinearLayout topLayout = new LinearLayout(container.getContext());
        topLayout.setOrientation(LinearLayout.VERTICAL);

        // A separate query used to choose the layout and to seed the adapter; the finally block
        // closes it, so the list depends on refreshList (called from onResume) to swap in an open
        // cursor from the activity.
        Cursor cursor = NStoreBaseDataConnector
                .getPurchasedListByFilter(false, false);

        int tab_listCount = 0;
        if (cursor != null) {
            tab_listCount = cursor.getCount();
        }

        MyAppsDownloadActivity act = (MyAppsDownloadActivity) getActivity();
        if (act != null) {
            // Passes -1 for the second count, the reverse of refreshDeletedApp, which passes -1
            // for the first.
            act.setCheckBoxAppCount(tab_listCount, -1);
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {

                View view = inflater.inflate(
                        R.layout.nstore_myapps_update_listview, null);

                mListView = (ListView) view.findViewById(R.id.listView);

                View actionbar = view.findViewById(R.id.action_bar);
                actionbar.setVisibility(View.GONE);

                adapter = new MyAppsAdapter(container.getContext(), cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                adapter.setActivity(getActivity());
                adapter.setRefreshObserver(refreshObserver);
                adapter.setButtonClickListener(mProgressButtonClickListener);

                // The obscured-window touch listener is attached only on API levels above 8.
                if (Build.VERSION.SDK_INT > 8) {
                    adapter.setOnTouchListener(mTouchListener);
                }

                // Counting also may remove stale items from the manager, so it runs before the
                // adapter gets the manager.
                adapter.mDownloadingItemCount = countingDownloadingItem(cursor);
                adapter.mDownloadItems = mDownloadItemManager;

                // setEmptyView calls mListView.setEmptyView, so it must run after mListView is
                // assigned.
                setEmptyView(topLayout);
                mListView.setAdapter(adapter);

                topLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

            } else {

                // With no rows the no-item view is shown, unless the activity has just logged in
                // and DataController is still processing; then only the login flag is cleared and
                // the layout stays empty.
                if (!act.mIsAfterLogin || !DataController.getInstance().mDataProcessing) {
                    View view = inflater.inflate(
                            R.layout.nstore_myapps_no_item_view, null);
                    view.findViewById(R.id.myappsNoPaidItem).setVisibility(
                            View.VISIBLE);
                    view.findViewById(R.id.myappsNoUpdateItem).setVisibility(
                            View.GONE);
                    view.findViewById(R.id.myappNoItemGoHome)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    NstoreActivityLauncher
                                            .startNstoreAcitivityAndMoveExistHomeTab(getActivity());

                                    getActivity().finish();
                                }

                            });

                    topLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    act.mIsAfterLogin = false;
                }
            }
        } catch (Exception e) {
            NLogger.e(TAG, "onCreateView Error", e);
        } finally {
            if (cursor != null) {
                cursor.deactivate();
                cursor.close();
            }
        }
        // Tells the manager about pending installs only when the list exists and at least one row
        // is downloading.
        if (adapter != null && adapter.mDownloadingItemCount > 0) {
            mDownloadItemManager.setInstallItem(true);
        }

        return topLayout;
    }

    /**
     * Built once; a retry re-enters startDownloadAction without a button, so no button state is
     * updated, and a failure is ignored.
     */
    private void makeDownloadRetryHandler() {
        if (downloadRetryHandler == null) {

            downloadRetryHandler = new DownloadRetryDefaultHandler(
                    getActivity(), TAG,
                    new DownloadRetryHandler.DownloadRetryListener() {

                        @Override
                        public void retry(String appId) {
                            startDownloadAction(appId, null);
                        }

                        @Override
                        public void fail(String appId) {
                        }
                    });
        }
    }

    private LinearLayout mEmptyButtonView;
    private TextView mEmptyText;

    /**
     * Builds a centered column, padded 175dp from the top, holding the message text and a tappable
     * row of label and arrow that clears the filters; the fields it sets are what refreshList
     * later rewrites.
     */
    private void setEmptyView(LinearLayout parentLayout) {

        LinearLayout emptyView = new LinearLayout(getActivity());
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);

        mEmptyButtonView = new LinearLayout(getActivity());

        mEmptyButtonView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyButtonView.setOrientation(LinearLayout.HORIZONTAL);
        mEmptyButtonView.setGravity(Gravity.CENTER_VERTICAL);
        mEmptyButtonView.setPadding(0, ScreenInfo.dp2px(4), 0, 0);

        mEmptyText = new TextView(getActivity());
        mEmptyText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyText.setText(R.string.no_download_applist_filter);
        mEmptyText.setTextSize(16);

        TextView buttonText = new TextView(getActivity());
        buttonText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonText.setTextColor(Color.parseColor("#555555"));
        buttonText.setPadding(0, 0, ScreenInfo.dp2px(6), 0);
        buttonText.setTextSize(13);
        buttonText
                .setText(R.string.no_download_applist_filter_messsage);

        ImageView arrow = new ImageView(getActivity());
        arrow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        arrow.setBackgroundResource(R.drawable.downloadlist_empty_arrow);

        mEmptyButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNonFilterList();
                NClicks.send("dwn.goall");
            }
        });
        mEmptyButtonView.addView(buttonText);
        mEmptyButtonView.addView(arrow);

        emptyView.addView(mEmptyText);
        emptyView.addView(mEmptyButtonView);
        emptyView.setPadding(0, ScreenInfo.dp2px(175), 0, 0);

        parentLayout.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setEmptyView(emptyView);
    }

    /**
     * Unchecks both the paid and free filter boxes, then refreshes; it stops if either box is
     * missing.
     */
    public void showNonFilterList() {

        if (getActivity() == null)
            return;

        MyAppsDownloadActivity act = (MyAppsDownloadActivity) getActivity();
        if (act == null)
            return;

        if (act.mPayAppCheckBox == null || act.mFreeAppCheckBox == null)
            return;

        act.mPayAppCheckBox.setChecked(false);
        act.mFreeAppCheckBox.setChecked(false);

        refreshList();
    }

    /**
     * First call for an id with no cached size only starts the profile request and returns false;
     * the profile callback calls back in, and the size is then parsed only when non-empty and all
     * digits, so "123" gives 123 while "12.5" or "" gives 0.
     */
    private boolean startDownloadAction(final String appId,
            final ProgressButton progressButton) {
        isDownloadStarted = true;

        String fileSize = mFileSizeMap.get(appId);

        if (fileSize == null) {
            getDeviceProfile(appId, progressButton);
            return false;
        }

        long filesize = 0;
        if (!TextUtils.isEmpty(fileSize) && TextUtils.isDigitsOnly(fileSize)) {
            filesize = Long.parseLong(fileSize);
        }

        // bypass and positive both start the download; only positive also refreshes the list and
        // logs, and negative just logs.
        DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(),
                DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, filesize,
                new DialogListener() {
                    @Override
                    public void bypass() {
                        startDownload(appId, progressButton);
                    }

                    @Override
                    public void positive() {
                        startDownload(appId, progressButton);
                        refreshList();
                        NClicks.send("dwn.cok");
                    }

                    @Override
                    public void negative() {
                        NClicks.send("dwn.ccancel");
                    }
                });

        return true;
    }

    /**
     * Deletes the direct entries of the external cache folder one by one; a non-empty subdirectory
     * fails to delete and is skipped, and a null listing (missing folder or I/O error) ends the
     * method.
     */
    void deleteCacheFiles() {

        File root = new File(UICommonProfile.getInstance()
                .getExternalCacheFolder(getActivity()).toString() + "/");

        String fileList[] = root.list(); // 캐쉬디렉토리에있는 파일 목록
        if (fileList == null) {
            return;
        }
        for (String filename : fileList)
        {
            File file = new File(root, filename);
            if (file.delete()) { // 파일삭제함
                NLogger.d("Dete", "Delete!!");
            }
        }
    }

    /**
     * Replaces mDeletedAppCursor with a fresh query, updates the deleted-app count on the host,
     * then refreshes the main list.
     */
    public void refreshDeletedApp() {

        MyAppsDownloadActivity act = (MyAppsDownloadActivity) getActivity();
        if (act == null)
            return;

        mDeletedAppCursor = NStoreBaseDataConnector
                .getDeletedListByFilter(false, false);

        if (mDeletedAppCursor != null) {
            act.setCheckBoxAppCount(-1, mDeletedAppCursor.getCount());
        }

        refreshList();
    }

    /**
     * Read by refreshList for the empty-state choice and by getDeviceProfiles for the ids to
     * check.
     */
    public Cursor mDeletedAppCursor;

    private List<String> mDeletedAppIdList = new ArrayList<String>();
    /**
     * Index into mDeletedAppIdList of the next id to request; shared by the UI-thread starter and
     * mProfileListener.
     */
    private int mDeletedAppListIndex = 0;

    /**
     * Collects ids on a background thread, where any exception ends collection with the ids
     * gathered so far, then on the UI thread starts three requests at once; each response asks for
     * one more, so up to three stay in flight.
     */
    public void getDeviceProfiles() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    while (mDeletedAppCursor.moveToNext()) {

                        int appIdColumn = mDeletedAppCursor
                                .getColumnIndex("originalProductId");
                        if (appIdColumn > -1) {
                            String appId = mDeletedAppCursor
                                    .getString(appIdColumn);
                            if (!TextUtils.isEmpty(appId)) {
                                mDeletedAppIdList.add(appId);
                            }
                        }
                    }

                } catch (Exception e) {

                }

                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With 5 ids and index 0: requests 0, 1, 2 leave index 2; responses move
                        // it to 3 and 4 (requesting those), the third response reaches 5, equal to
                        // the size, and refreshes; later responses pass the size and request
                        // nothing.
                        requestProfiles();
                        mDeletedAppListIndex++;
                        requestProfiles();
                        mDeletedAppListIndex++;
                        requestProfiles();
                    }
                });
            }
        }).start();

    }

    /**
     * Requests the id at the current index while one remains, refreshes once when the index equals
     * the size, and does nothing past it.
     */
    protected void requestProfiles() {

        if (mDeletedAppIdList != null)
            if (mDeletedAppIdList.size() > mDeletedAppListIndex) {
                AppDeviceProfileConnector profileConnector = new AppDeviceProfileConnector();
                profileConnector.requestProfiles(mProfileListener,
                        mDeletedAppIdList.get(mDeletedAppListIndex));
            } else if (mDeletedAppIdList.size() == mDeletedAppListIndex) {
                refreshDeletedApp();
            }
    }

    /**
     * Reads the app id from the connector because responses can arrive out of order; the chain is
     * advanced before this result is inspected, so a null profile still lets later ids be
     * requested.
     */
    JSONDataConnectorListener mProfileListener = new JSONDataConnectorListener() {

        @Override
        public void onResult(int nCode, HttpJsonDataConnector connector) {
            if (connector != null) {
                AppDeviceProfileConnector mDeviceProfileConnector = (AppDeviceProfileConnector) connector;

                String appId = mDeviceProfileConnector.mAppId;

                mDeletedAppListIndex++;
                requestProfiles();

                if (mDeviceProfileConnector.mAppDeviceProfile == null) {
                    mDeviceProfileConnector.close();
                    return;
                }

                // Unlike getDeviceProfile this shows no toasts; an unsupported SDK, terminal or
                // vendor marks the app UNSUPPORTED, a stopped sale marks it DEVELOPER_DELETE, and
                // a supported, sold and purchased app only records its file size.
                if (mDeviceProfileConnector.mAppDeviceProfile.isValidSDK()
                        && mDeviceProfileConnector.mAppDeviceProfile
                                .isSupportedTerminal()
                        && mDeviceProfileConnector.mAppDeviceProfile
                                .isSupportedNetworkVendor()) {

                    if (!mDeviceProfileConnector.mAppDeviceProfile.isSelling()) {
                        adapter.setDownloadButtonEnable(appId, false);
                        NStoreBaseDataConnector.updateServiceStatus(appId,
                                ServiceTypeCode.DEVELOPER_DELETE);
                        refreshDeletedApp();
                    } else if (!mDeviceProfileConnector.mAppDeviceProfile
                            .isPurchased()) {
                        NStoreBaseDataConnector
                                .updateIsPurchasedApp(appId, false);
                        refreshDeletedApp();
                    } else {
                        mDeviceProfileConnector.updateFileSize(mFileSizeMap);
                        if (mDeviceProfileConnector != null) {
                            mDeviceProfileConnector.close();
                        }
                    }
                } else {
                    adapter.setDownloadButtonEnable(appId, false);
                    NStoreBaseDataConnector.updateServiceStatus(appId,
                            ServiceTypeCode.UNSUPPORTED);
                    refreshDeletedApp();
                }
            }
        }
    };

    /**
     * Given to both the download manager and the adapter; any message triggers refreshDeletedApp,
     * which also refreshes the main list.
     */
    public Handler refreshObserver = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshDeletedApp();
            super.handleMessage(msg);
        }
    };

    AppDeviceProfileConnector mDeviceProfileConnector = null;

    private void pauseDownload(ProgressButton button) {
        mDownloadItemManager.pauseItem(button.mAppKey);
    }

    /**
     * Removes the item, restores the status NStoreBaseDataConnector gives for a cancel and clears
     * the download id with -1; the list is refreshed only when that status is 1.
     */
    private void stopDownload(ProgressButton button) {

        mDownloadItemManager.removeItem(button.mAppKey);

        AppKey key = AppKey.selectAppKeyByAppId(button.mAppKey);

        int status = NStoreBaseDataConnector.getPkgStatusWhenCancel(key);
        StorePackageManager.getInstance().setPkgInstallStatus(key, status);
        StorePackageManager.getInstance().setDownloadId(button.mAppKey, -1L);

        if (status == 1) {
            refreshList();
        }
    }

    /**
     * Set in onPause and cleared in onResume and onDestroy; isResume returns its negation.
     */
    public boolean onpause = false;

    public AlertDialog downloadDialog;

    /**
     * Saves the package's MyAppInfo before opening the system uninstall screen, so the onResume
     * that follows finds deleteMyInfo set and addDeleteTable records the deletion.
     */
    private void processGoAppDelete(String productId) {

        AppKey key = AppKey.selectAppKeyByAppId(productId);

        if (key != null) {
            deleteMyInfo = MyAppInfo.get(getActivity(), key.getPkgName());
            PkgStatusMonitor.getInstance().addPkg(key,
                    3, null, null);

            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + key.getPkgName()));
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "동작을 실행 할 수 없습니다.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens the end page only when both the id and the formatted URL are non-null.
     */
    private void launchAppEnd(String originalProductId) {
        String url = WebViewUrlUtils.format(originalProductId);
        if (url != null && originalProductId != null) {
            AppEndPageLauncher.requestAppEndInfo(getActivity(), url,
                    "go_back");
        }
    }

    ProgressDialog mProgressDialg = null;

    /**
     * Cancels any dialog still shown so a single one is tracked; the new one is indeterminate and
     * cancelable.
     */
    @Override
    public void showProgress() {

        if (mProgressDialg != null) {
            mProgressDialg.cancel();
            mProgressDialg = null;
        }

        mProgressDialg = ProgressDialog.show(getActivity(), "", "데이터 로딩중 ...",
                true, true);
    }

    @Override
    public void hideProgress() {

        if (mProgressDialg != null) {
            mProgressDialg.cancel();
            mProgressDialg = null;
        }
    }

    /**
     * A null or empty path, or a file that no longer exists, resets the status to 0, clears the
     * download id and refreshes; otherwise installation starts, and a false result resets the
     * status to 0 and refreshes progress.
     */
    private void processInstall(String productId) {

        AppKey key = AppKey.selectAppKeyByAppId(productId);

        if (key == null) {
            return;
        }

        String downloadPath = StorePackageManager.getInstance().getFileName(
                key);
        String filePath = null;
        filePath = DownloadFileUtils.getFilePath(getActivity(), downloadPath);

        if (TextUtils.isEmpty(filePath) || filePath != null
                && !new File(filePath).exists()) {
            Toast.makeText(getActivity(), "설치파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT)
                    .show();
            StorePackageManager.getInstance().setPkgInstallStatus(key, 0);
            StorePackageManager.getInstance().setDownloadId(
                    key.getOriginalProductId(), -1L);
            refreshList();
            return;
        }

        boolean bRet = mDownloadItemManager.startInstallAll(productId);
        if (bRet == false) {
            StorePackageManager.getInstance().setPkgInstallStatus(key, 0);
            mDownloadItemManager.postRefreshProgress();
        }
    }

    /**
     * An unknown id is ignored; the button changes state before enqueueing for immediate feedback,
     * then the app is registered as downloaded, marked purchased, and its cached size is saved
     * when present.
     */
    public void startDownload(String appId, ProgressButton progressButton) {

        AppKey key = AppKey.selectAppKeyByAppId(appId);

        if (key != null) {
            if (progressButton != null)
                progressButton.setButtonStateWhenJustDownloadStart();

            mDownloadItemManager.addDownload(key.mOriginalProductId,
                    key.mTitle);

            AppStatusApiBO.getInstance().registerStatus(AppContextHolder.get(),
                    PackageInstallStatus.STATUS_DOWNLOADED, key);

            NStoreBaseDataConnector.updateIsPurchasedApp(appId, true);
            if (mFileSizeMap.get(appId) != null) {
                NStoreBaseDataConnector.updateFileSize(appId,
                        mFileSizeMap.get(appId));
            }
        }
    }

    /**
     * Overloads Fragment.startActivity with a button argument; a package with no launch intent and
     * a failed launch show the same toast.
     */
    private void startActivity(ProgressButton progressButton) {

        AppKey key = AppKey.selectAppKeyByAppId(progressButton.mAppKey);

        if (key == null) {
            return;
        }
        String packageName = key.mPkgName;

        Intent intent = getActivity().getPackageManager()
                .getLaunchIntentForPackage(packageName);

        if (intent != null) {
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(),
                        "존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "존재하지 않는 앱 또는 바로 실행할 수 없는 앱입니다.",
                    Toast.LENGTH_LONG).show();
        }
    }

    static final int MSG_DEVICE_CHECK_SUCCESS = 100;
    static final int MSG_FAIL_NETWORK_ERROR = 200;
    static final int MSG_FAIL_NOT_SUPPORTED_SDK = 201;
    static final int MSG_FAIL_NOT_SAIL = 202;
    static final int MSG_FAIL_INFO = 203;
    static final int MSG_FAIL_NOT_PURCHASED = 204;
    static final int MSG_FAIL_NOT_SUPPORTED_TERMINAL = 205;
    static final int MSG_FAIL_NOT_SUPPORTED_NETWORK = 206;

    public MyAppsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onPause() {
        onpause = true;
        mDownloadItemManager.notiOnPause();
        super.onPause();
    }

    /**
     * Closes the adapter's cursor; onResume calls refreshList, which hands the adapter a new one.
     */
    @Override
    public void onStop() {

        if (adapter != null) {
            Cursor cursor = null;
            cursor = adapter.getCursor();
            if (cursor != null) {
                cursor.close();
            }
        }

        super.onStop();
    }

    /**
     * Resets isDownloadStarted so countingDownloadingItem may clear stale items again; the list
     * refresh and progress restart run only when the list was built.
     */
    @Override
    public void onResume() {
        isDownloadStarted = false;
        onpause = false;

        if (mListView != null) {
            mListView.invalidateViews();
            refreshList();
            mDownloadItemManager.restartProgressThread();
        }

        mDownloadItemManager.notiOnResume();

        // Records an uninstall started by processGoAppDelete once the user returns here.
        addDeleteTable();
        super.onResume();
    }

    /**
     * Tears down what onCreateView set up; Throwable is caught because finalize declares it.
     */
    @Override
    public void onDestroy() {

        onpause = false;
        PkgStatusMonitor.getInstance().finish();

        try {
            mDownloadItemManager.unregisterReceiver();
            mDownloadItemManager.finalize();
        } catch (Throwable e) {
            mDownloadItemManager.unregisterReceiver();
            mDownloadItemManager = null;
            e.printStackTrace();
        }
        if (mDownloadItemManager.getTimer() != null)
            mDownloadItemManager.getTimer().cancel();

        mProfileListener = null;

        if (mDeletedAppCursor != null && !mDeletedAppCursor.isClosed())
            mDeletedAppCursor.close();

        getActivity().unregisterReceiver(mPackageReceiver);
        super.onDestroy();
    }

    /**
     * Request 3001 reloads the end-page info through its callback; after any result the fragment
     * is re-attached to the download manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 3001:
            AppEndPageLauncher.requestAppEndInfoByCallBack(getActivity());
            break;
        }
        mDownloadItemManager.setFragment(this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Set by processGoAppDelete or setMyAppInfo; addDeleteTable acts only while it is non-null.
     */
    MyAppInfo deleteMyInfo = null;

    @Override
    public MyAppInfo getMyAppInfo() {
        return deleteMyInfo;
    }

    @Override
    public void setMyAppInfo(MyAppInfo myAppInfo) {
        this.deleteMyInfo = myAppInfo;
    }

    @Override
    public void addDeleteTable() {

        if (deleteMyInfo != null)
            AddDeletedAppAsyncTaskExecutor.addDeleteTable(this);
    }

    @Override
    public Activity getCurrentActivity() {
        return getActivity();
    }

    @Override
    public boolean isResume() {
        return !onpause;
    }

    @Override
    public Activity getCurrentActivityInstance() {
        return getActivity();
    }

}
