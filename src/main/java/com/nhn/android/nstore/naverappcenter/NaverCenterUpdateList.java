/*
 * Shows the apps that have updates waiting and lets the user start, pause, resume, cancel or
 * install each one, or start or stop all of them from the action bar. A row click or the
 * all-button goes through requestAuthority, and RequestAuthorizer answers on mAuthorityHandler. On
 * success a device profile check runs through AppDeviceProfileConnector and reports to
 * authResultListener, which opens the size dialog and finally calls startDownload to queue the
 * item in the download manager. mUpdatingList holds the product ids in progress: it decides
 * whether the action bar shows update-all or stop-all, and countingProcessingItem rebuilds it from
 * the cursor on each refresh. onCreateView must run before onActivityCreated, because it creates
 * the manager and authorizer that the adapter and handlers use.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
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

/**
 * The two interface methods at the bottom, isResume and getCurrentActivityInstance, tell
 * WindowObscuredCheckTouchListener whether the fragment is between onPause and onResume and which
 * activity hosts it.
 */
public class NaverCenterUpdateList extends NStoreFragment implements ScreenFilterCheckInterface {
    private static String TAG = "NaverCenterUpdateList";

    static long LARGE_FILE_SIZE = 52428800L;

    ListView mListView = null;
    NaverCenterAdapter adapter;
    RequestAuthorizer mRequestAuthorizer = null;
    /**
     * Product ids queued or downloading. Empty means the action bar shows update-all; non-empty
     * means stop-all. startDownload adds to it, stopDownload and pauseDownload remove from it, and
     * countingProcessingItem rebuilds it from scratch.
     */
    ArrayList<String> mUpdatingList = new ArrayList<String>();
    public DownloadItemManagerInterface mDownloadItemManager = null;
    private View noItemView = null;
    private View listView = null;

    /**
     * Set by requestAuthority. mAuthorityHandler reads it to choose the batch profile path
     * (processGetProfiles) or the single-row path.
     */
    private boolean isAllDownload = false;
    /**
     * Set true by startDownloadAction and reset in onResume. While true, countingProcessingItem
     * will not drop listed items when the temp apk size reads 0.
     */
    public boolean isDownloadStarted = false;
    public boolean isServiceStarted = false;

    /**
     * Passed to serviceStart in onCreateView. The progress thread is restarted only once the
     * service reports it is ready; both outcomes hide the progress indicator.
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
     * 다운로드 실패 시 재시도 핸들러로 전달하고, 일시정지된 항목은 목록에서 제거한다.
     * <p/>
     * (Handler) sendMessage 용 핸들러;
     */
    private Handler downloadFailCallBackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The sender puts the failed app id in obj.
            String appId = (String) msg.obj;

            // Only ids still in mUpdatingList are forwarded for retry, so an item the user stopped
            // or paused, and so removed from the list, is not restarted. The retry listener calls
            // startDownloadAction(productId, null).
            if (downloadRetryHandler != null) {
                if (mUpdatingList != null) {
                    if (mUpdatingList.contains(appId)) {
                        Message.obtain(downloadRetryHandler.getDownloadRetryHandler(), 0, appId).sendToTarget();
                    }
                }
            }

            // This runs after the retry check, so an item with status 10 still gets its retry
            // message before it leaves mUpdatingList.
            if (StorePackageManager.getInstance().getPkgInstallStatus(appId) == 10) {
                // 일시정지된 항목은 목록에서 제거
                if (mUpdatingList != null && !mUpdatingList.isEmpty()) {
                    NLogger.i(TAG, "paused item remove from list");
                    mUpdatingList.remove(appId);
                }
            }

            super.handleMessage(msg);
        }
    };

    private ActionButtonBar mActionBar;
    private Cursor mCursor;

    /**
     * All update button
     */
    public View.OnClickListener mAllButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.action_button) {
                if (mUpdatingList.size() == 0) {
                    Cursor updateList = null;

                    try {
                        updateList = NaverCenterManager.getUpdateAppList();
                        // With 3 update rows and 3 already downloaded, the counts match and the
                        // install-all screen opens without authorization. With 3 rows and 2
                        // downloaded, authorization runs for a full download.
                        int completeCount = NaverCenterManager.getDownloadedUpdateAppCount();

                        if (updateList != null && updateList.getCount() == completeCount) {
                            // 모든 App 이 완료상태에서 다시 모두업데이트 버튼을 클릭하는 경우 그냥 설치창을 날린다.
                            mDownloadItemManager.startNaverCenterInstallAll(0);
                        } else {
                            requestAuthority(v, true);
                        }
                    } catch (Exception e) {

                    } finally {
                        if (updateList != null) {
                            updateList.close();
                        }
                    }
                    NClicks.send("nac*u.all");
                } else {
                    // 진행 중인 항목은 일시정지하고, 나머지는 제거한다.
                    for (String item : mUpdatingList) {
                        if (mDownloadItemManager.getProgress(item) > 0) {
                            mDownloadItemManager.pauseItem(item);
                        } else {
                            removeItem(item);
                        }
                    }
                    // Cleared after the loop and not inside it, so the for-each never changes the
                    // list it iterates, which would throw ConcurrentModificationException.
                    mUpdatingList.clear();

                    // Closing the authorizer drops any authority request still pending for the
                    // earlier all-download.
                    if (mRequestAuthorizer != null) {
                        mRequestAuthorizer.close();
                    }
                    refreshList();
                    refreshActionBar();
                    // The all-download flag is reset here and mirrored into the host activity, the
                    // same way requestAuthority sets it.
                    isAllDownload = false;
                    NaverCenterActivity activity = (NaverCenterActivity) getActivity();
                    activity.setAllDownload(isAllDownload);
                    NClicks.send("nac*u.stop");
                }
            }
        }
    };

    /**
     * Registered with both the download manager and the adapter. Any message, whatever its
     * content, re-queries the list and redraws the action bar.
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
     * Shared by row clicks, whose tag holds the product id, and by each row's ProgressButton,
     * whose current state picks the action.
     */
    public View.OnClickListener mProgressButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.applist_item:
                    String productId = (String) v.getTag();
                    processGoAppEnd(productId);

                    break;
                case R.id.applist_progress:
                    ProgressButton mButton = (ProgressButton) v;
                    int status = mButton.getButtonState();

                    switch (status) {
                        // Resuming skips authorization and the profile check and goes straight to
                        // the size check and startDownload.
                        case ProgressButton.PROGRESS_BUTTON_STATE_DOWNLOAD_PAUSED:
                            startDownloadAction(mButton.mAppKey, mButton);
                            NClicks.send("nac*u.resume");
                            break;

                        // A single-row update first goes through authorization. The profile check
                        // follows in mAuthorityHandler.
                        case ProgressButton.PROGRESS_BUTTON_STATE_UPDATE:
                            requestAuthority(v, false);
                            NClicks.send("nac*u.update");
                            break;

                        // A waiting item is cancelled outright, not paused: the manager drops it
                        // and its status is reset.
                        case ProgressButton.PROGRESS_BUTTON_STATE_WAITING:
                            stopDownload(mButton);
                            NClicks.send("nac*u.cancel");
                            break;

                        case ProgressButton.PROGRESS_BUTTON_STATE_INSTALL:
                            processInstall(mButton.mAppKey);
                            NClicks.send("nac*u.install");
                            break;

                        // Any state not matched above pauses the item.
                        default:
                            pauseDownload(mButton);

                            NClicks.send("nac*u.pause");
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of requestAuthorityByAppId. arg1 is the result code. Only arg1 0 with arg2 0
     * continues the flow; every other arg1 shows a toast. Every path then releases the authorizer
     * and hides the loading dialog.
     */
    final Handler mAuthorityHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {
                case 0:
                    if (msg.arg2 == 0) {
                        // 전체다운로드의 경우
                        if (isAllDownload) {
                            // The action-bar button is passed along so the size dialog's cancel
                            // path can make it clickable again after requestAuthority disabled it.
                            processGetProfiles(mActionBar.findViewById(R.id.action_button));
                        } else {
                            // On the single-row path, obj carries the product id given to
                            // requestAuthorityByAppId.
                            if (msg.obj != null && msg.obj instanceof String) {
                                try {
                                    String productId = (String) msg.obj;
                                    // The row is found by its product-id tag. If that row is not
                                    // laid out right now, the profile check runs by id alone.
                                    View v = mListView.findViewWithTag(productId);
                                    ProgressButton button = v == null ? null : (ProgressButton) v.findViewById(R.id.applist_progress);
                                    if (button != null) {
                                        getDeviceProfile(button);
                                    } else {
                                        getDeviceProfile(productId, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    break;
                case 4:
                    Toast.makeText(AppContextHolder.get(), "로그인이 필요합니다.", Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Toast.makeText(AppContextHolder.get(), "다운로드 인증에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(AppContextHolder.get(), "약관동의를 하지 않았습니다.", Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(AppContextHolder.get(), "실명인증이 필요합니다.", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(AppContextHolder.get(), "설치정보 가져오기에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(AppContextHolder.get(), R.string.nw_fail_dialog_message, Toast.LENGTH_SHORT).show();
                    break;
                case 999:
                    Toast.makeText(AppContextHolder.get(), "얘기지 못한 예외가 발생하였습니다. 잠시 후 다시 시도해주세요", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(AppContextHolder.get(), "다운로드 오류", Toast.LENGTH_SHORT).show();
                    break;
            }

            // 인증 처리 상태 해제
            mRequestAuthorizer.processingCancel();

            // An IllegalArgumentException from hiding the dialog is logged rather than thrown out
            // of the handler.
            try {
                hideLoadingDialog();
            } catch (IllegalArgumentException e) {
                NLogger.e(TAG, "Network popup Error", e);
            }

            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Created once by makeDownloadRetryHandler and reached through downloadFailCallBackHandler.
     */
    DownloadRetryDefaultHandler downloadRetryHandler;

    /**
     * Built only on the first call. A retry restarts the item through startDownloadAction with no
     * button, so the size dialog can appear again; fail does nothing.
     */
    private void makeDownloadRetryHandler() {
        // 다운로드 자동재시도 핸들러
        if (downloadRetryHandler == null) {
            downloadRetryHandler = new DownloadRetryDefaultHandler(this, TAG, new DownloadRetryHandler.DownloadRetryListener() {
                @Override
                public void retry(String productId) {

                    startDownloadAction(productId, null);
                }

                @Override
                public void fail(String productId) {
                }
            });
        }
    }

    /**
     * Setup order: the authorizer and touch listener first, then the download manager with its
     * state filter, service start, refresh observer, retry and fail handlers, fragment reference
     * and receiver. The view is a vertical LinearLayout holding both the no-item view and the list
     * layout at full size; later code toggles which one is visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRequestAuthorizer = new RequestAuthorizer(getActivity(), mAuthorityHandler);
        // Built with this fragment as its ScreenFilterCheckInterface; later given to the action
        // bar and the adapter.
        mTouchListener = new WindowObscuredCheckTouchListener(this).getTouchListener();
        mDownloadItemManager = DownloadItemManagerSelector.getInstance(getActivity());
        mDownloadItemManager.setDownloadStateFilter(3);
        mDownloadItemManager.serviceStart(mPrepareCallback);
        // 매니저에 리스트 엡데이트를 위한 전역 핸들러 등록
        mDownloadItemManager.setRefreshObserver(refreshObserver);
        // Created before the fail handler is registered, so a failure that arrives afterwards
        // finds the retry handler set.
        makeDownloadRetryHandler();
        mDownloadItemManager.setDownloadFailCallBackHandler(downloadFailCallBackHandler);
        mDownloadItemManager.setFragment(this);

        mDownloadItemManager.registerReceiver();

        LinearLayout wrapper = new LinearLayout(container.getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);

        noItemView = inflater.inflate(R.layout.nstore_navercenter_no_item_view, null);
        wrapper.addView(noItemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        listView = inflater.inflate(R.layout.nstore_myapps_update_listview, null);

        mActionBar = (ActionButtonBar) listView.findViewById(R.id.action_bar);

        mActionBar.setClickListener(mAllButtonClickListener);
        mActionBar.setTouchListener(mTouchListener);

        mListView = (ListView) listView.findViewById(R.id.listView);
        wrapper.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        return wrapper;
    }

    /**
     * 업데이트 중인 목록에 따라 액션바를 갱신한다
     */
    private void refreshActionBar() {
        // Null until onCreateView has run.
        if (mActionBar == null) {
            return;
        }

        if (mUpdatingList.size() == 0) {
            // 액션바를 모두 업데이트 상태로 그림
            mActionBar.setAllUpdateBar();
        } else {

            // 액션바를 멈춤 상태로 그림
            mActionBar.setAllStopBar();
        }

    }

    // 앱키로부터 상세정보를 얻어와서 업데이트한다.
    private void setNaverAppsDetailInfo(Cursor c) {

        // The do-while reads the current row before it moves, so it needs at least one row; the
        // only caller invokes it after getCount() > 0. The cursor is left past the last row.
        c.moveToFirst();
        do {
            int index = -1;
            String productId = null;

            index = c.getColumnIndex("originalProductId");
            productId = c.getString(index);

            // Purchased apps get no detail request; the rest each start their own asynchronous
            // request.
            boolean isPurchased = NStoreBaseDataConnector.isPurchasedApp(productId);
            // 상세정보를 갱신하기 위해서 앱디테일 상세정보를 가져온다.
            if (!isPurchased) {
                AppDetailInfoConnector connector = null;
                connector = new AppDetailInfoConnector();

                AppKey appkey = new AppKey();
                appkey.mOriginalProductId = productId;
                connector.mAppKey = appkey;

                if (connector.mAppKey == null) {
                    connector.close();
                    return;
                } else {
                    // The response arrives later. Only an HTTP 200 writes the app info into the
                    // table, and the connector is closed whatever the code.
                    connector.open(new JSONDataConnectorListener() {

                        @Override
                        public void onResult(int nCode, HttpJsonDataConnector object) {
                            if (nCode == 200) {
                                AppDetailInfoConnector connector = (AppDetailInfoConnector) object;
                                setAppDetailInfo(connector.getAppInfo());
                            }
                            object.close();
                        }
                    });
                }
            }
        } while (c.moveToNext());
    }

    /**
     * A null AppInfo, as from a failed parse, is ignored.
     */
    private void setAppDetailInfo(AppInfo appInfo) {
        if (appInfo != null) {
            appInfo.commitNaverAppIntoTable();
        }
    }

    /**
     * Appends the manager's updating keys to mUpdatingList without clearing it first, then redraws
     * the bar.
     */
    private void initProcessingList() {
        for (String key : NaverCenterManager.getUpdatingList()) {
            mUpdatingList.add(key);
        }

        refreshActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter and footer are built only when the query has rows; otherwise the no-item
        // view shows and adapter stays null, which makes refreshList a no-op later.
        mCursor = NaverCenterManager.getUpdateAppList();

        try {
            if (mCursor != null && mCursor.getCount() > 0) {
                noItemView.setVisibility(View.GONE);
                // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter react when the cursor's content
                // changes.
                adapter = new NaverCenterAdapter(getActivity(), mCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
                adapter.setActivity(getActivity());
                adapter.setFragment(this);
                adapter.setRefreshObserver(refreshObserver);
                adapter.mTabKind = NaverCenterAdapter.TAB_UPDATE;

                // The touch listener is given to the adapter only when SDK_INT is above 8.
                if (Build.VERSION.SDK_INT > 8) {
                    adapter.setOnTouchListener(mTouchListener);
                }

                adapter.setButtonClickListener(mProgressButtonClickListener);
                // 어댑터에 다운로드아이템매니저 등록
                adapter.mDownloadItems = mDownloadItemManager;

                // footer
                View v = new View(getActivity());
                // A transparent, non-selectable 63dp footer adds blank space below the last row.
                v.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                v.setMinimumHeight(ScreenInfo.dp2px(63));
                mListView.addFooterView(v, null, false);
                mListView.setAdapter(adapter);

                // Counting comes first: it reads from the fresh cursor's start with moveToNext,
                // and setNaverAppsDetailInfo leaves the cursor at its end.
                countingProcessingItem(mCursor);

                setNaverAppsDetailInfo(mCursor);
                refreshActionBar();
            } else {
                // No updates: the empty-state image and text are shown and the activity's tab bar
                // is hidden.
                noItemView.setVisibility(View.VISIBLE);
                noItemView.findViewById(R.id.navercenter_no_item).setVisibility(View.VISIBLE);
                ((NaverCenterActivity) getActivity()).setTabBarVisibility(false);
                ((ImageView) noItemView.findViewById(R.id.navercenter_no_item_image))
                        .setBackgroundResource(R.drawable.icon_update_done);
                ((TextView) noItemView.findViewById(R.id.navercenter_no_item_text)).setText("모든 앱이 업데이트되어 있습니다.");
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
     * Clears mUpdatingList, then walks the rows after the cursor's current position with
     * moveToNext, so callers must place it before the first row. Rows whose installStatus counts
     * as downloading for PkgStatus are added. For example, a cursor at -1 with 4 rows, 2 of them
     * downloading, gives a list of 2 and returns 2.
     */
    private int countingProcessingItem(Cursor cursor) {

        int processingCount = 0;

        mUpdatingList.clear();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int status = -1;
                int installStatusIndex = -1;
                installStatusIndex = cursor.getColumnIndex("installStatus");
                int index = cursor.getColumnIndex("originalProductId");
                // Rows without either column are skipped, not counted.
                if (installStatusIndex > -1 && index > -1) {
                    String productItem = cursor.getString(index);
                    status = cursor.getInt(installStatusIndex);
                    if (PkgStatus.isDownloadingPkgInstallStatus(status)) {
                        // 다운로드 시킬 리스트
                        mUpdatingList.add(productItem);
                        processingCount++;
                    }
                }
            }
        }

        // If the manager reports a temp apk size of 0, the list is not empty, and no download has
        // started since the last onResume, every listed item is removed from the manager and the
        // count returned is 0. For example, 2 listed items with size 0 right after onResume return
        // 0.
        boolean isEmpty = mUpdatingList.isEmpty();
        long size = mDownloadItemManager.getTempApkFileSize();
        if (size == 0 && !isEmpty && !isDownloadStarted) {
            // 임시 파일 용량이 0 이면 진행 목록의 항목을 모두 제거한다.
            mDownloadItemManager.removeAllItem(mUpdatingList);

            processingCount = 0;
        }

        return processingCount;
    }

    /**
     * Does nothing before an adapter exists or once the fragment is detached. Otherwise it
     * re-queries and switches between the list and the empty state, recounting mUpdatingList in
     * both cases.
     */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        if (getActivity() != null) {
            mCursor = NaverCenterManager.getUpdateAppList();
            if (mCursor != null && mCursor.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                noItemView.setVisibility(View.GONE);
                countingProcessingItem(mCursor);
                // CursorAdapter.changeCursor closes the previous cursor, so each refresh releases
                // the last query.
                adapter.changeCursor(mCursor);
                adapter.notifyDataSetChanged();

                ((NaverCenterActivity) getActivity()).mUpdateTabNewIcon.setVisibility(View.VISIBLE);

            } else {
                listView.setVisibility(View.GONE);
                noItemView.setVisibility(View.VISIBLE);
                noItemView.findViewById(R.id.navercenter_no_item).setVisibility(View.VISIBLE);
                ((NaverCenterActivity) getActivity()).setTabBarVisibility(false);
                ((ImageView) noItemView.findViewById(R.id.navercenter_no_item_image))
                        .setBackgroundResource(R.drawable.icon_update_done);
                ((TextView) noItemView.findViewById(R.id.navercenter_no_item_text)).setText("모든 앱이 업데이트되어 있습니다.");
                // Recounting an empty or null cursor clears mUpdatingList, so the action bar
                // returns to update-all.
                countingProcessingItem(mCursor);
                if (mCursor != null) {
                    // This cursor is never handed to the adapter, so it is closed here.
                    mCursor.close();
                }
                adapter.notifyDataSetChanged();
                ((NaverCenterActivity) getActivity()).mUpdateTabNewIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A full cancel: the manager drops the item, its stored status is reset, and it leaves
     * mUpdatingList before the list and bar redraw.
     */
    private void stopDownload(ProgressButton view) {
        removeItem(view.mAppKey);
        removeProcessingList(view.mAppKey);

        refreshList();
        refreshActionBar();
    }

    /**
     * The install status goes to the value getPkgStatusWhenCancel derives for this key, and the
     * download id is set to -1 so no old download stays linked to the app.
     */
    private void removeItem(String productId) {
        mDownloadItemManager.removeItem(productId);

        AppKey key = AppKey.selectAppKeyByAppId(productId);
        StorePackageManager.getInstance().setPkgInstallStatus(key, NStoreBaseDataConnector.getPkgStatusWhenCancel(key));
        // 다운로드 ID 초기화
        StorePackageManager.getInstance().setDownloadId(productId, -1);
    }

    /**
     * The manager keeps the paused item, but it leaves mUpdatingList, so the action bar can go
     * back to update-all once nothing else runs.
     */
    private void pauseDownload(ProgressButton view) {
        mDownloadItemManager.pauseItem(view.mAppKey);
        removeProcessingList(view.mAppKey);

        refreshList();
        refreshActionBar();
    }

    private void removeProcessingList(String productId) {
        mUpdatingList.remove(productId);
    }

    /**
     * 파일 크기를 확인한 후 다운로드를 시작한다
     */
    private boolean startDownloadAction(final String appId, final ProgressButton view) {

        isDownloadStarted = true;

        String sFileSize = NStoreBaseDataConnector.getFileSize(appId);
        long fileSize = 0;
        if (!TextUtils.isEmpty(sFileSize) && TextUtils.isDigitsOnly(sFileSize)) {
            fileSize = Long.parseLong(sFileSize);
        }

        DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(), DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, fileSize, new DialogListener() {

            @Override
            public void bypass() {
                startDownload(appId, view);
            }

            @Override
            public void negative() {
                // cancelled
            }

            @Override
            public void positive() {
                startDownload(appId, view);
                refreshList();
            }
        });
        return true;
    }

    /**
     * Disables the tapped view to block repeat taps. A single row passes its button's mAppKey;
     * all-download passes an empty id. The answer comes back on mAuthorityHandler. When
     * allDownload is false, v must be a ProgressButton.
     */
    protected void requestAuthority(View v, boolean allDownload) {

        v.setClickable(false);
        isAllDownload = allDownload;
        NaverCenterActivity activity = (NaverCenterActivity) getActivity();
        activity.setAllDownload(isAllDownload);
        String productId = "";

        if (!allDownload) {

            ProgressButton mButton = (ProgressButton) v;
            productId = mButton.mAppKey;
        }
        mRequestAuthorizer.requestAuthorityByAppId(0, 8, productId, true);
    }

    /**
     * 상세페이지 이동
     */
    private void processGoAppEnd(String productId) {
        // Both the formatted URL and the product id must be non-null before the end page opens.
        String url = WebViewUrlUtils.format(productId);
        if (url == null || productId == null) {
            return;
        }
        AppEndPageLauncher.requestAppEndInfo(getActivity(), url, "go_home");
    }

    /**
     * 설치 버튼 눌렀을때!
     */
    private void processInstall(String appId) {
        // Does nothing for an unknown app id. If startInstallAll finds no install file, a toast is
        // shown, the status is set to 1 and the download id to -1, and the list is refreshed to
        // show the new state.
        AppKey key = AppKey.selectAppKeyByAppId(appId);
        if (key != null) {
            boolean isInstalled = mDownloadItemManager.startInstallAll(appId);
            if (isInstalled == false) {
                // 파일을 찾을 수 없습니다.
                Toast.makeText(getActivity(), "설치파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();

                // Update 로 변경
                StorePackageManager.getInstance().setPkgInstallStatus(key, 1);
                StorePackageManager.getInstance().setDownloadId(key.getOriginalProductId(), -1);

                refreshList();

            }
        }
    }

    /**
     * Puts the button into its just-started state when there is one, adds the id to mUpdatingList
     * only if absent, queues it with its title, and redraws the bar. The reported status is
     * UPDATE_DOWNLOAD for purchased apps and REPLACE_DOWNLOAD otherwise. getActivity() must be
     * non-null here.
     */
    public void startDownload(String appId, ProgressButton view) {

        if (view != null) {
            view.setButtonStateWhenJustDownloadStart();
        }

        if (!mUpdatingList.contains(appId)) {
            mUpdatingList.add(appId);
        }

        AppKey key = new AppKey(appId);
        String title = NStoreBaseDataConnector.getTitleByKey(key);
        mDownloadItemManager.addDownload(appId, title);
        refreshActionBar();

        PackageInstallStatus status;
        if (NStoreBaseDataConnector.isPurchasedApp(appId)) {
            status = PackageInstallStatus.STATUS_UPDATE_DOWNLOAD;
        } else {
            status = PackageInstallStatus.STATUS_REPLACE_DOWNLOAD;
        }
        AppStatusApiBO.getInstance().registerStatus(getActivity().getApplicationContext(), status, key);
    }

    /**
     * 디바이스 프로파일 가져오기
     */
    AppDeviceProfileConnector mDeviceProfileConnector = null;

    /**
     * The all-download path. It alerts when there are no rows, then rewinds the adapter's cursor
     * to -1 so countingProcessingItem sees every row. If every row is already in progress it
     * returns: with 5 rows and 5 processing it stops, with 5 rows and 2 processing it goes on.
     */
    public void processGetProfiles(final View v) {
        if (adapter == null || adapter.getCount() <= 0) {
            AlertDialogUtils.alert(getActivity(), "다운로드 대상이 없습니다.");
            return;
        }

        Cursor cursor = adapter.mUpdateItemList;
        if (cursor != null) {
            cursor.moveToPosition(-1);
        }
        final int processingCount = countingProcessingItem(cursor);
        if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= processingCount) {
            return;
        }

        int count = cursor.getCount();

        final ArrayList<String> applist = new ArrayList<String>();
        long totalsize = 0;
        // Every row is scanned, and rows already in progress are left out by the status check
        // below.
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);

            int index = cursor.getColumnIndex("originalProductId");
            String productId = cursor.getString(index);

            if (productId == null) {
                continue;
            }

            AppKey key = AppKey.selectAppKeyByAppId(productId);
            if (key == null) {
                continue;
            }

            int status = StorePackageManager.getInstance().getPkgInstallStatus(productId);

            NLogger.i(TAG, PkgStatus.getPkgStatusForLogPrint(status));

            // Only statuses 1, 7, 0 and 10 are collected. Their fileSize values are summed when
            // digits only. For example, "1000", "" and "2500" give totalsize 3500, and all three
            // ids are added.
            if (status == 1 || status == 7 || status == 0 || status == 10) {

                int sizeIndex = cursor.getColumnIndex("fileSize");
                String size = cursor.getString(sizeIndex);

                if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
                    totalsize = totalsize + Long.parseLong(size);
                }

                applist.add(productId);
            }
        }

        // The summed size decides the dialog. bypass and positive both go to the batch profile
        // request. negative makes the action-bar button clickable again and removes the items in
        // mUpdatingList from the manager. The second listener's positive redraws the bar.
        DownloadFileSizeCheckDialog.showDownloadSizeCheckDialog(getActivity(), DownloadFileSizeCheckDialog.LARGE_FILE_SIZE, totalsize,
                new DialogListener() {
                    @Override
                    public void bypass() {
                        getDeviceProfiles(applist);
                    }

                    @Override
                    public void negative() {
                        // cancelled
                        if (v != null) {
                            v.setClickable(true);
                        }
                        if (mDownloadItemManager != null) {
                            mDownloadItemManager.removeAllItem(mUpdatingList);
                        }
                    }

                    @Override
                    public void positive() {
                        getDeviceProfiles(applist);
                    }
                }, new AlertDialogUtils.AlertDialogListener() {

                    @Override
                    public void positive(DialogInterface dialog, int which) {
                        refreshActionBar();
                    }

                    @Override
                    public void negative(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Assigned in onCreateView, then given to the action bar and the adapter.
     */
    View.OnTouchListener mTouchListener;

    /**
     * Joins the ids with a trailing comma, so ["a","b"] becomes "a,b,", and sends one profile
     * request for all of them. NaverCenterCommonUtil.getAppKeyList picks the usable keys and
     * reports failures to authResultListener. If any keys remain, the rows are marked as started,
     * the bar switches to stop-all, and UpdateAsyncTask and CallApiPurchase both get the same key
     * list. The result is always false.
     */
    boolean getDeviceProfiles(ArrayList<String> applist) {
        Iterator<String> it = applist.iterator();
        StringBuilder strBuilder = new StringBuilder();
        while (it.hasNext()) {
            strBuilder.append(it.next());
            strBuilder.append(",");
        }

        mDeviceProfileConnector = new AppDeviceProfileConnector();
        if (mDeviceProfileConnector != null) {
            mDeviceProfileConnector.requestProfiles(new JSONDataConnectorListener() {
                @Override
                public void onResult(int requestCode, HttpJsonDataConnector object) {
                    // The connector is closed before getAppKeyList reads from it.
                    object.close();
                    List<AppKey> keylist = NaverCenterCommonUtil.getAppKeyList(applist, authResultListener, (AppDeviceProfileConnector) object);
                    if (keylist.isEmpty() == false) {
                        readyButton();
                        mActionBar.setAllStopBar();
                        List[] param = new List[1];

                        param[0] = keylist;
                        new UpdateAsyncTask().execute(param);

                        CallApiPurchase callApi = new CallApiPurchase(getActivity(), true);
                        List[] param2 = new List[1];
                        param2[0] = keylist;
                        callApi.execute(param2);
                    }
                }
            }, strBuilder.toString());
        }
        return false;
    }

    /**
     * Lets UpdateAsyncTask reach this fragment's fields and methods.
     */
    public NaverCenterUpdateList getThis() {
        return this;
    }

    /**
     * Loops over list positions, but getChildAt uses child indexes among laid-out views and
     * returns null past the last one, so only visible AppListItem rows change. Rows whose status
     * is not 4 or 1 switch to the just-started state.
     */
    private void readyButton() {

        for (int i = 0; i < mListView.getCount(); i++) {

            View childView = mListView.getChildAt(i);

            if (childView instanceof AppListItem) {
                AppListItem item = (AppListItem) mListView.getChildAt(i);
                if (item == null) {
                    continue;
                }
                String productId = item.getProgressProductId();
                if (TextUtils.isEmpty(productId)) {
                    continue;
                }

                int status = StorePackageManager.getInstance().getPkgInstallStatus(productId);
                if (status != 4 && status != 1) {
                    item.getProgressButton().setButtonStateWhenJustDownloadStart();
                }
            }
        }
    }

    /**
     * 디바이스 프로파일 가져오기
     */
    boolean getDeviceProfile(final ProgressButton button) {
        // Passes the button so a success message can carry it back to startDownloadAction.
        return getDeviceProfile(button.mAppKey, button);
    }

    /**
     * Stores the connector in mDeviceProfileConnector, which UpdateAsyncTask.updateFileSize reads
     * later. The response is checked in order: SDK, selling, terminal, network vendor. The first
     * failed check posts its code with the id. If all pass, install info is updated and success is
     * posted.
     */
    private boolean getDeviceProfile(final String appKey, final ProgressButton button) {

        final AppDeviceProfileConnector connector = new AppDeviceProfileConnector();
        mDeviceProfileConnector = connector;
        if (connector != null) {
            connector.requestProfiles(new JSONDataConnectorListener() {
                @Override
                public void onResult(int requestCode, HttpJsonDataConnector object) {
                    object.close();
                    if (!connector.mAppDeviceProfile.isValidSDK()) {
                        Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_SDK, appKey).sendToTarget();
                    } else if (!connector.mAppDeviceProfile.isSelling()) {
                        Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SAIL, appKey).sendToTarget();
                    } else if (!connector.mAppDeviceProfile.isSupportedTerminal()) {
                        Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_TERMINAL, appKey).sendToTarget();
                    } else if (!connector.mAppDeviceProfile.isSupportedNetworkVendor()) {
                        Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_NETWORK, appKey).sendToTarget();
                    } else {
                        connector.updateInstallInfo();
                        // obj is the ProgressButton when one was given, otherwise the product id
                        // string; authResultListener tells them apart with instanceof.
                        Message.obtain(authResultListener, NaverCenterCommonUtil.MSG_DEVICE_CHECK_SUCCESS, button != null ? button : appKey).sendToTarget();
                    }
                }
            }, appKey);
        }
        return false;

    }

    /**
     * Bound to the main looper, so results posted from connector callbacks are handled on the UI
     * thread. Success goes on to the size check. Each per-app failure disables that row's download
     * button through the adapter and shows a toast. After every message the action bar is redrawn.
     */
    public Handler authResultListener = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case NaverCenterCommonUtil.MSG_DEVICE_CHECK_SUCCESS:
                    // A String here means the profile check ran by id alone, so there is no button
                    // to update.
                    if (msg.obj instanceof String) {
                        startDownloadAction((String) msg.obj, null);
                        break;
                    }
                    ProgressButton button = (ProgressButton) msg.obj;
                    startDownloadAction(button.mAppKey, button);

                    break;
                // For the per-app failure codes, obj is the product id that getDeviceProfile or
                // getAppKeyList posted.
                case NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_SDK:
                    String productId = (String) msg.obj;
                    adapter.setDownloadButtonEnable(productId, false);
                    Toast.makeText(AppContextHolder.get(), "앱이 지원하지 않는 기기 또는 OS버전 입니다.", Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_NOT_SAIL:
                    productId = (String) msg.obj;
                    adapter.setDownloadButtonEnable(productId, false);
                    Toast.makeText(AppContextHolder.get(), "판매 중지 되어 다운로드 할 수 없는 앱입니다.", Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_NETWORK:
                    productId = (String) msg.obj;
                    adapter.setDownloadButtonEnable(productId, false);
                    Toast.makeText(AppContextHolder.get(), "앱이 해당 통신사를 지원하지 않아서 다운로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_NOT_SUPPORTED_TERMINAL:
                    productId = (String) msg.obj;
                    adapter.setDownloadButtonEnable(productId, false);
                    Toast.makeText(getActivity(), "앱이 지원하지 않는 기기 또는 OS버전 입니다.", Toast.LENGTH_SHORT).show();
                    break;

                // These codes carry no product id, so no row button is disabled, only a toast is
                // shown.
                case NaverCenterCommonUtil.MSG_FAIL_NETWORK_ERROR:
                    Toast.makeText(AppContextHolder.get(), "네트워크 오류 입니다.", Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_INFO:
                    Toast.makeText(AppContextHolder.get(), "설치정보 가져오기에 실패하였습니다.", Toast.LENGTH_SHORT).show();
                    break;

                case NaverCenterCommonUtil.MSG_FAIL_LARGEFILE:
                    Toast.makeText(AppContextHolder.get(), "파일 사이즈가 큰 파일이 있습니다.", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(AppContextHolder.get(), "다운로드 오류", Toast.LENGTH_SHORT).show();
                    break;
            }

            refreshActionBar();

            super.handleMessage(msg);
        }

    };

    @Override
    public void onStop() {
        // Closes the adapter's cursor on stop; the refreshList call in onResume hands the adapter
        // a new one.
        if (adapter != null) {
            Cursor tempCursor = adapter.getCursor();
            if (tempCursor != null) {
                tempCursor.close();
            }
        }

        super.onStop();
    }

    public boolean onpause = false;

    @Override
    public void onPause() {
        NLogger.i(TAG, "업데이트 리스트 onPause");
        // Read by isResume, so the touch filter knows the fragment is in the background.
        onpause = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        NLogger.i(TAG, "업데이트 리스트 onResume");

        // Resetting isDownloadStarted lets countingProcessingItem's zero-size cleanup run again on
        // this refresh.
        isDownloadStarted = false;
        onpause = false;

        if (mDownloadItemManager != null) {
            refreshList();
            refreshActionBar();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Any Throwable from unregistering or finalizing nulls the manager, which also skips the
        // timer cancel below.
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

        // Drops any authority request still pending, so mAuthorityHandler gets no late result.
        if (mRequestAuthorizer != null) {
            mRequestAuthorizer.close();
        }

        onpause = false;

        super.onDestroy();
    }

    /**
     * Connects AddDownloadAll's hooks to this fragment: the started flag, mUpdatingList, the
     * download manager, list and bar refresh, and file-size updates through the last profile
     * connector. getDeviceProfiles runs it with the key list.
     */
    class UpdateAsyncTask extends AddDownloadAll {

        @Override
        void setDownloadStarted(boolean isStarted) {
            getThis().isDownloadStarted = isStarted;
        }

        @Override
        ArrayList<String> getDownloadingList() {
            return getThis().mUpdatingList;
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

        @Override
        void updateFileSize() {
            // mDeviceProfileConnector is whichever profile request ran last; on the all-download
            // path that is the batch request made in getDeviceProfiles.
            if (mDeviceProfileConnector != null) {
                mDeviceProfileConnector.updateInstallInfo();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3000 restarts the authority flow and 3001 re-requests the app end info. Afterwards the
        // fragment is set on the manager again and the adapter's touch listener is cleared,
        // whatever the code.
        switch (requestCode) {

            case 3000:
                mRequestAuthorizer.restartAuthority();
                break;
            case 3001:
                AppEndPageLauncher.requestAppEndInfoByCallBack(getActivity());
                break;
            default:
                break;
        }
        mDownloadItemManager.setFragment(this);

        if (adapter != null) {
            adapter.setOnTouchListener(null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards the pause to the manager when one exists.
     */
    public void notiOnPause() {
        if (mDownloadItemManager != null) {
            mDownloadItemManager.notiOnPause();
        }
    }

    /**
     * Restarts the progress thread before forwarding the resume to the manager.
     */
    public void notiOnResume() {
        if (mDownloadItemManager != null) {
            mDownloadItemManager.restartProgressThread();
            mDownloadItemManager.notiOnResume();
        }
    }

    /**
     * True unless onPause has run without a later onResume or onDestroy.
     */
    @Override
    public boolean isResume() {
        return !onpause;
    }

    @Override
    public Activity getCurrentActivityInstance() {
        return getActivity();
    }

}
