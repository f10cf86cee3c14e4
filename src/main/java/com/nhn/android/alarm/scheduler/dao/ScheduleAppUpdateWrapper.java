/*
 * Runs one scheduled, Wi-Fi-only pass that downloads app updates in the background and then tears
 * itself down. executeDownloadAtWifi checks the download conditions and refreshes installed-app
 * data through InstalledAppInfoConnector. On success it builds allupdateList from the
 * updatable-app cursor and queues each id with the request authorizer. Authorization results come
 * back as messages on authrityHandler, which either starts a background download or drops the id;
 * download-completed and download-failed local broadcasts also drop ids. When the list empties, a
 * step fails or a mobile connection appears, finishDownloadAtWifi cancels the remaining downloads,
 * unregisters both receivers, clears the shared lists and quits the worker looper, and isNeedRetry
 * tells the caller whether to try again.
 */
package com.nhn.android.alarm.scheduler.dao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nhn.android.alarm.ScheduleAppUpdateUtil;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.download.AppstoreLocalBroadcastManager;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadItemManagerInterface;
import com.nhn.android.download.DownloadItemManagerSelector;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.RequestAuthorizerHandlerInterface;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.PkgStatus;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.InstalledAppInfoConnector;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.main.model.SpecialUpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the authorization callback target with no Activity, so the UI hooks of the interface are
 * empty or only log.
 */
public class ScheduleAppUpdateWrapper implements RequestAuthorizerHandlerInterface {
    private static final String TAG = "anatol";
    private InstalledAppInfoConnector mConnector;

    public ScheduleUpdateRequestAuthorizer mScheduleUpdateRequestAuthorizer;
    public DownloadItemManagerInterface mDownloadItemManager = null;

    /**
     * Ids whose status has been registered for this pass, refilled from the database by
     * countingDownloadingItem so that downloadAction registers each id at most once.
     */
    ArrayList<String> mProcessingList = new ArrayList<String>();
    /**
     * Ids still waiting for authorization or download in this pass; it doubles as the lock for
     * removals and cancellation, and when it becomes empty the pass ends.
     */
    private final List<String> allupdateList = new ArrayList<String>();


    Handler mHandler;
    RequestBackgroundAuthorizer requestAuthorizer;

    /**
     * Ids found in the appId field of these values still get downloaded, but downloadAction skips
     * the status registration for them.
     */
    public Map<String, SpecialUpdateInfo> mSpecialUpdateList = new HashMap<String, SpecialUpdateInfo>();

    public boolean isDownloadStarted = false;

    /**
     * Handler(Callback) binds to the looper of the thread that builds this wrapper, so
     * authorization results are handled on that thread. An arg1 of 0 starts the download, and 14
     * with arg2 0 does too. Codes 1 to 13, 16 and 999 are passed through to failAuthorizeCheck as
     * they are, and any other code, 15 included, is passed as -1.
     */
    private Handler authrityHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger.d(TAG, "auth_return Value = " + msg.arg1);
            switch (msg.arg1) {
                case 0:
                    startDownloadProcess();
                    break;
                case 1:
                    failAuthorizeCheck(1);
                    break;
                case 2:
                    failAuthorizeCheck(2);
                    break;
                case 3:
                    failAuthorizeCheck(3);
                    break;
                case 4:
                    failAuthorizeCheck(4);
                    break;
                case 5:
                    failAuthorizeCheck(5);
                    break;
                case 6:
                    failAuthorizeCheck(6);
                    break;
                case 7:
                    failAuthorizeCheck(7);
                    break;
                case 8:
                    failAuthorizeCheck(8);
                    break;
                case 9:
                    failAuthorizeCheck(9);
                    break;
                case 10:
                    failAuthorizeCheck(10);
                    break;
                case 11:
                    failAuthorizeCheck(11);
                    break;
                case 12:
                    failAuthorizeCheck(12);
                    break;
                case 13:
                    failAuthorizeCheck(13);
                    break;
                case 14:
                    if(msg.arg2 == 1){
                        starScoreConditionCheck();
                    }else if(msg.arg2 == 0){
                        startDownloadProcess();
                    }
                    break;
                case 16:
                    showCannotInstallEssue();
                    failAuthorizeCheck(16);
                    break;
                case 999:
                    failAuthorizeCheck(999);
                    break;
                default:
                    failAuthorizeCheck(-1);
                    break;
            }
            // Runs after every result, success or failure, so the background authorizer can move
            // on to its next queued request.
            requestAuthorizer.processingCancelAndRestart();
            return false;
        }
    });
    private Looper looper;

    /**
     * The looper passed in is the one quitLooper stops when the pass ends; null or the main looper
     * is allowed and is then left running.
     */
    public ScheduleAppUpdateWrapper(final Looper looper) {
        this.looper = looper;
        if (looper != null) {
            NLogger.i(TAG, "new ScheduleAppUpdateWrapper, looper's thread id = " + looper.getThread().getId());
        }
        // The background authorizer reports to authrityHandler, and the schedule authorizer wraps
        // it with this object as its callback, so both must exist before any id is queued.
        requestAuthorizer = new RequestBackgroundAuthorizer(null, authrityHandler);
        mScheduleUpdateRequestAuthorizer = new ScheduleUpdateRequestAuthorizer(null, this, requestAuthorizer);
        // 다운로드 매니저
        mDownloadItemManager = DownloadItemManagerSelector.getInstance(AppContextHolder.getApplication());
        // The prepare callback has empty methods, so service start and stop need no reaction here.
        mDownloadItemManager.serviceStart(mPrepareCallback);

        // 다운로드 완료/실패 브로드캐스트 리시버
        registerDownloadCompleteReceiver();
        // 네트워크 변경 리시버
        registerNetworkChangeReceiver();
    }

    /**
     * Meant to be read after the looper returns; true means the pass ended early through a
     * failure, a download failure or a switch to mobile data.
     */
    public boolean isNeedRetry() {
        return isNeedRetry;
    }

    /**
     * Registered on the application context, unlike the download receiver, which goes through the
     * local broadcast manager.
     */
    BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        // 등록 직후 처음 들어오는 브로드캐스트는 무시한다.
        private boolean isConnectManagerFirst = false;

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (networkInfo == null) {
                    NLogger.d(TAG, "network info is null , action = " + intent.getAction());
                } else {
                    // A connectivity receiver gets the current state as soon as it is registered,
                    // and that first delivery is skipped so only real changes count.
                    if (!isConnectManagerFirst) {
                        NLogger.d(TAG, "first broadcast, pass, in schduler");
                        isConnectManagerFirst = true;
                    } else {
                        // 모바일 네트워크로 연결되면 다운로드를 모두 중지한다.
                        if (networkInfo.isConnected() && networkInfo.getTypeName().toLowerCase(Locale.US).contains("mobile")) {
                            NLogger.d(TAG, networkInfo.getTypeName() + " connect, in schduler");
                            finishDownloadAndMarkRetry();
                        }
                    }

                }
            }
        }
    };

    private void registerDownloadCompleteReceiver() {
        AppstoreLocalBroadcastManager.getInstance(AppContextHolder.get()).registerLocalReceiver(downloadCompleteReceiver,
                getDownloadCompleteIntentFilter());
    }

    private IntentFilter getDownloadCompleteIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED_AFTER");
        intentFilter.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED_AFTER");
        return intentFilter;
    }

    /**
     * Registering twice throws IllegalArgumentException, which is logged and otherwise ignored.
     */
    private void registerNetworkChangeReceiver() {
        try {
            AppContextHolder.get().registerReceiver(networkChangeReceiver, getNetworkChangeReceiverIntentFilter());
        } catch (IllegalArgumentException ex) {
            NLogger.i(TAG, "이미 listener가 register되어 있음.");
        } catch (Exception ex) {
            NLogger.e(TAG, "listener를 register하는데 알 수 없는 오류가 발생하였습니다.", ex);
        }
    }

    private IntentFilter getNetworkChangeReceiverIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    /**
     * Set to true by the failure paths and never reset to false anywhere in this class, so one
     * failure marks the whole lifetime of this instance.
     */
    private boolean isNeedRetry = false;
    BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both completion and failure drop the id from allupdateList, so the last finished
            // item ends the pass.
            String appId = intent.getStringExtra("downloadKey");

            if (TextUtils.equals(action, "com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED_AFTER")) {
                NLogger.i(TAG, "thread id = " + (looper != null ? String.valueOf(looper.getThread().getId()) : "null") + "다운로드 완료, appId = " + appId + ", allList = "
                        + allupdateList.size());
                removeUpdateAppId(appId);
            } else if (TextUtils.equals(action, "com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED_AFTER")) {
                NLogger.i(TAG, "thread id = " + (looper != null ? String.valueOf(looper.getThread().getId()) : "null") + "다운로드 실패, appId = " + appId);
                removeUpdateAppId(appId);
                // The id is removed first, so when it was the last one, finishDownloadAtWifi has
                // already run by the time the flag is set.
                isNeedRetry = true;
            } else {
                NLogger.i(TAG, "wrong action " + action);
            }

        }
    };

    /**
     * Without the Wi-Fi condition, the pass ends with retry only when battery pre-downloading and
     * downloads are enabled but Wi-Fi is down; otherwise it ends without retry.
     */
    public void executeDownloadAtWifi() {
        if (ScheduleAppUpdateUtil.isWifiApkDownloadCondition()) {
            try {
                // Failures that are thrown here, before the connector answers, end the pass with
                // retry.
                requstPurchasInsertDB();
            } catch (Exception e) {
                NLogger.e(TAG, e.getMessage(), e);
                NLogger.i(TAG, "Exception requestUpdateDownload(), call close()");
                finishDownloadAndMarkRetry();
            }
        } else {
            if (ScheduleAppUpdateUtil.isPreDownloadingBattery()) {
                if (ScheduleAppUpdateUtil.isDownloadEnable() && !NetworkUtil.isWifiConnected()) {
                    finishDownloadAndMarkRetry();
                    return;
                }
            }
            finishDownloadAtWifi();
        }
    }

    /**
     * The connector is kept between calls only until the listener closes it and sets it to null,
     * so each pass opens a new one.
     */
    private void requstPurchasInsertDB() {
        if (mConnector == null) {
            mConnector = new InstalledAppInfoConnector(true);
        }
        mConnector.open(mInstalledAppInfoConnectorListener);
    }

    /**
     * An empty id is only logged. When the list is already empty nothing happens, and remove drops
     * only the first copy of a duplicated id.
     */
    private void removeUpdateAppId(String appId) {
        synchronized (allupdateList) {
            if (TextUtils.isEmpty(appId)) {
                NLogger.i(TAG, "앱아이디 널");
            } else {
                if (allupdateList != null && allupdateList.size() > 0) {
                    allupdateList.remove(appId);
                    // For example, with two ids left, the first removal leaves one and the second
                    // leaves zero, which ends the pass.
                    if (allupdateList.size() == 0) {
                        NLogger.i(TAG, "allupdateList size = 0, in removeUpdateAppId()");
                        finishDownloadAtWifi();
                    }
                }
            }
        }
    }

    /**
     * 재시도가 필요함을 표시하고, 다운로드 아이템들에 대해서 모두 다운로드를 중지한다.
     */
    public void finishDownloadAndMarkRetry() {
        isNeedRetry = true;
        finishDownloadAtWifi();
    }

    /**
     * Cancellation has to come before the lists are cleared, since removeAllItem is given
     * allupdateList and needs the ids that remain.
     */
    public void finishDownloadAtWifi() {
        removeAllDownloadList();
        unRegisterDownloadCompleteReceiver();
        unRegisterNetworkChangeReceiver();

        if (mProcessingList != null) {
            mProcessingList.clear();
        }
        if (allupdateList != null) {
            allupdateList.clear();
        }
        // Quitting the looper last lets the thread that runs the pass return, and only then is
        // isNeedRetry meaningful to it.
        quitLooper();
    }

    private void removeAllDownloadList() {
        try {
            synchronized (allupdateList) {
                NLogger.i(TAG, "remove all in ScheduleWrapper, remain size = " + allupdateList.size());
                // Closing the authorizer stops further queued ids from reaching
                // startDownloadProcess, which checks isClosed.
                mScheduleUpdateRequestAuthorizer.close();
                mDownloadItemManager.removeAllItem(allupdateList);
            }
        } catch (Exception e) {
            NLogger.e(TAG, e.getMessage(), e);
        }
    }

    private void unRegisterDownloadCompleteReceiver() {
        AppstoreLocalBroadcastManager.getInstance(AppContextHolder.get()).unRegisterLocalReceiver(downloadCompleteReceiver);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so calling
     * finish more than once is tolerated.
     */
    private void unRegisterNetworkChangeReceiver() {
        try {
            AppContextHolder.get().unregisterReceiver(networkChangeReceiver);
        } catch (IllegalArgumentException ex) {
                    NLogger.i(TAG, "이미 listener가 unregister되어 있거나 register되어 있지 않습니다.");
        } catch (Exception ex) {
            NLogger.e(TAG, "listener를 unregister하는데 알 수 없는 오류가 발생하였습니다.", ex);
        }
    }

    private void quitLooper() {
        // The main looper is never quit, because that would stop the app's UI thread.
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quit();
            NLogger.i(TAG, "looper quit() called, looper's thread id = " + looper.getThread().getId());
        } else {
            if (looper != null) {
                NLogger.i(TAG, "looper is mainLooper");
            } else {
                NLogger.i(TAG, "looper is null");
            }
        }
    }

    final JSONDataConnectorListener mInstalledAppInfoConnectorListener = new JSONDataConnectorListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onResult(int nCode, HttpJsonDataConnector connector) {
            try {
                // A 200 result means the installed-app data was saved; anything else, or anything
                // thrown, ends the pass with retry.
                if (nCode == 200) { // 업데이트 앱 insert
                    NLogger.d(TAG, "sucess");
                    // Queues downloads first and then fixes install statuses for unpurchased apps,
                    // both in the same callback.
                    requestUpdateAppDownload(); // 다운로드할 리스트 추출 및 적재해서
                    // 다운로드 요청함.
                    updateStatuses();
                } else {
                    NLogger.d(TAG, "fail mInstalledAppInfoConnectorListener, call close()");
                    finishDownloadAndMarkRetry();
                }

            } catch (final Exception ex) {
                NLogger.e(TAG, ex.getMessage(), ex);
                finishDownloadAndMarkRetry();
            } catch (final Error err) {
                finishDownloadAndMarkRetry();
            } finally {
                // Runs on every outcome, so the connector is closed even when the pass ends on
                // failure.
                if (mConnector != null) {
                    mConnector.close();
                    mConnector = null;
                }
            }
        }
    };

    /**
     * Rows before position count are skipped. For example, with 5 updatable rows and 2 already
     * downloading, only positions 2 to 4 are examined. A null or empty cursor, or nothing past the
     * downloading ones, ends the run without queueing. An Exception is rethrown so the listener
     * ends the run with retry; an Error is only logged.
     */
    private void requestUpdateAppDownload() throws Exception {
        Cursor localCursor = null;
        // 이미 다운로드중인 아이템 개수
        int count = countingDownloadingItem();

        // Closing before the list is rebuilt clears any queue left from an earlier pass.
        if (mScheduleUpdateRequestAuthorizer != null) {
            mScheduleUpdateRequestAuthorizer.close();
        }
        try {

            localCursor = NStoreBaseDataConnector.getUpdatableList();
            if (localCursor == null || !localCursor.moveToFirst()) {
                finishDownloadAtWifi();
                return;
            }

            int totalAppCount = localCursor.getCount();
            // allupdateList is cleared only on this branch, because every other branch ends the
            // pass, and finishing clears it anyway.
            if (totalAppCount > count) {
                if (allupdateList != null) {
                    allupdateList.clear();
                }
                for (int i = count; i < totalAppCount; i++) {
                    localCursor.moveToPosition(i);
                    final int index = localCursor.getColumnIndex("originalProductId");
                    final String appId = localCursor.getString(index);
                    if (appId != null) {
                        int status = StorePackageManager.getInstance().getPkgInstallStatus(appId);
                        // An id with status 0, 1, 7 or 10 is queued right away, while status 4 is
                        // queued only when no downloaded file exists for it. For example, three
                        // rows with statuses 0, 4 with a file present and 5 queue only the first
                        // id.
                        if (status == 0 || status == 1
                                || status == 7
                                || status == 10) {
                            allupdateList.add(appId);
                            NLogger.i(TAG, "add one, size = " + allupdateList.size());
                        } else if (status == 4) {
                            if (!DownloadFileUtils.isExist(appId)) {
                                allupdateList.add(appId);
                                NLogger.i(TAG, "add one, size = " + allupdateList.size());
                            }
                        }
                    }
                }
                requestAuthorize();
            } else {
                finishDownloadAtWifi();
            }
        } catch (final Exception ex) {
            NLogger.e("requestAppUpdate", ex + "");
            throw ex;
        } catch (final Error err) {
            NLogger.e("requestAppUpdate", err + "");
        } finally {
            if (localCursor != null) {
                localCursor.close();
                localCursor.deactivate();
            }
        }
    }

    /**
     * Ids are queued in list order; when nothing passed the filter, the pass ends here without any
     * authorization.
     */
    private void requestAuthorize() {
        if (allupdateList != null && allupdateList.size() == 0) {
            NLogger.i(TAG, "allupdateList size = 0, in requestAuthorize");
            finishDownloadAtWifi();
        } else {
            for (int i = 0; i < allupdateList.size(); i++) {
                mScheduleUpdateRequestAuthorizer.requestAuthorityQueue(allupdateList.get(i));
            }
        }

    }

    @Override
    public void startDownloadProcess() {
        // A closed authorizer means the pass is finished or restarting, so late success messages
        // start no download.
        if (!mScheduleUpdateRequestAuthorizer.isClosed()) {
            final AppInfo appInfo = mScheduleUpdateRequestAuthorizer.getAppInfo();
            if (appInfo != null) {
                downloadAction(appInfo.getOrgProductId());
            }
        }
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    /**
     * The id is taken from the background authorizer that produced the result. Dropping it may end
     * the pass before the schedule authorizer is told about the failure.
     */
    @Override
    public void failAuthorizeCheck(int failType) {

        final AppInfo appInfo = requestAuthorizer.getAppInfo();
        if (appInfo != null) {
            NLogger.i(TAG, "fail auth failType = " + failType + ", allUpdateList size = " + allupdateList.size() + ", appId = "
                    + appInfo.getOrgProductId());
            removeUpdateAppId(appInfo.getOrgProductId());
        }

        mScheduleUpdateRequestAuthorizer.failAuthorizeCheck(failType);
    }

    /**
     * The background download is added for every known key; only the status registration is
     * limited by the special-update and already-processing checks.
     */
    private void downloadAction(String appKey) {
        AppKey appkeyInfo = AppKey.selectAppKeyByAppId(appKey);
        if (appkeyInfo != null) {
            mDownloadItemManager.addDownloadBackground(appkeyInfo.mOriginalProductId, appkeyInfo.mTitle, true);
            if (!isSpecialUpdateAppId(appKey) && !mProcessingList.contains(appkeyInfo.mOriginalProductId)) {
                mProcessingList.add(appkeyInfo.mOriginalProductId);
                AppStatusApiBO.getInstance().registerStatus(AppContextHolder.get(), PackageInstallStatus.STATUS_WIFI_DOWNLOAD,
                        appkeyInfo);
            }
        }
    }

    /**
     * 이미 다운로드중인 업데이트 아이템의 개수
     */
    private int countingDownloadingItem() {
        Cursor localCursor = null;
        int downloadingCount = 0;

        if (mProcessingList.size() > 0) {
            mProcessingList.clear();
        }
        try {

            localCursor = NStoreBaseDataConnector.getUpdatableList();

            if (localCursor != null && localCursor.getCount() > 0) {

                // moveToNext on a fresh cursor starts at the first row, so every row is visited.
                while (localCursor.moveToNext()) {
                    final int index = localCursor.getColumnIndex("originalProductId");
                    final int statusIndex = localCursor.getColumnIndex("installStatus");
                    final int appNameIndex = localCursor.getColumnIndex("productName");
                    final String appId = localCursor.getString(index);
                    final int installStatus = localCursor.getInt(statusIndex);
                    if (PkgStatus.isDownloadingPkgInstallStatus(installStatus)) {
                        mProcessingList.add(appId);
                        downloadingCount++;
                    }
                    NLogger.d(TAG, "product name = " + localCursor.getString(appNameIndex));
                }
            }
        } catch (Exception e) {
            NLogger.e("AppUpdateDownload", "db update List error ", e);
            return 0;
        } finally {
            if (localCursor != null) {
                localCursor.close();
                localCursor.deactivate();
            }
        }

        return downloadingCount;
    }

    /**
     * Matches appKey against the appId field of each value, not against the map keys.
     */
    private boolean isSpecialUpdateAppId(String appKey) {
        if (!mSpecialUpdateList.isEmpty()) {
            Iterator<String> keyIter = mSpecialUpdateList.keySet().iterator();
            while (keyIter.hasNext()) {
                Object key = keyIter.next();
                if (appKey.equals(mSpecialUpdateList.get(key).appId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public DownloadItemManagerInterface getDownloadItemManager() {
        return mDownloadItemManager;
    }

    PrepareCallback mPrepareCallback = new PrepareCallback() {

        @Override
        public void onStop() {

        }

        @Override
        public void onStart() {

        }
    };

    @Override
    public void starScoreConditionCheck() {

    }

    @Override
    public void hideLoadingDialog() {

    }

    @Override
    public void showIsGroupId() {

    }

    @Override
    public void refreshAppInfo() {

    }

    @Override
    public void showCannotUseableAgePopup(int minAge) {

    }

    @Override
    public void showCannotInstallEssue() {
        Logger.d(TAG, "통신사 미지원");
    }

    public ArrayList<String> getProcessingList() {
        return mProcessingList;
    }

    /**
     * 미구매 앱의 설치 여부를 확인해서 상태를 갱신한다.
     */
    private void updateStatuses() {
        final int INDEX_INIT = -1;
        Cursor cursor = null;

        // 트랙잭션 설정
        NStoreBaseDataConnector.beginTransaction();

        cursor = NStoreBaseDataConnector.getNotPurchasedApp();

        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                // 설치 상태가 0인 앱만 설치된 앱 정보 업데이트를 수행한다.
                final int istallStatusIndex = cursor.getColumnIndex("installStatus");
                final int installStatus = cursor.getInt(istallStatusIndex);
                if (installStatus == 0) {
                    final int pkgNameIndex = cursor.getColumnIndex("pkgName");
                    if (pkgNameIndex > INDEX_INIT) {
                        final String pkgName = cursor.getString(pkgNameIndex);
                        boolean isInstalled = AppCheckUtil.isInstalledPackage(pkgName, AppContextHolder.get());
                        if (isInstalled) {
                            NStoreBaseDataConnector.updateAppStatuses(pkgName, 1, 1);
                        } else {
                            NStoreBaseDataConnector.updateAppStatuses(pkgName, 0, 3);
                        }
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // 트랜잭션 종료
        NStoreBaseDataConnector.endTransaction();
    }
}
