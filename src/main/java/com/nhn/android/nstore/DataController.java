/*
 * Coordinates restoring the purchase list and fetching the number and ids of apps that have
 * updates, then passes the outcome to registered UI Handlers as EVENT_* messages, to the launcher
 * badge, or to a notification. The single shared instance holds a restore state (NONE, RESTORING,
 * RESTORED, set back to NONE on clear or account change), the one in-flight
 * UpdateAppListConnector, the last count and id list, and the schedule type and service handler
 * that onResult reads. checkPurchasedList runs a restore whose callback scans installed apps and
 * calls requestUpdateAppList; that request's connector reports back to onResult. There the count
 * is applied and, for a "badge" schedule with updates, a Wi-Fi download runs on a Looper in the
 * calling thread before the service handler is stopped. Whether any UI Handler is registered
 * decides between badge or notification output and messages.
 */
package com.nhn.android.nstore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nhn.android.alarm.scheduler.SchedulerService;
import com.nhn.android.alarm.scheduler.WifiApkDownloadRetry;
import com.nhn.android.alarm.scheduler.dao.ScheduleAppUpdateWrapper;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.bo.AppRestoreManager;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.AppUpdateListConnector;
import com.nhn.android.nstore.dao.devcenter.UpdateAppListConnector;
import com.nhn.android.nstore.main.AppUpdateBadge;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 구매목록 복원 및 데이터 서버 연동 구현
 */
public class DataController implements JSONDataConnectorListener {
    protected static final String TAG = "anatol";
    static DataController mInstance;
    /**
     * Values of mState: NONE before a restore or after a clear, RESTORING while
     * StorePackageManager restores, RESTORED once the restore callback has finished.
     */
    static int STATE_NONE = 0;
    static int STATE_RESTORING = 1;
    static int STATE_RESTORED = 2;

    int mState = STATE_NONE;

    /**
     * True from the start of a restore until its callback runs; isProcessing reports it.
     */
    public boolean mDataProcessing = false;

    /**
     * Codes passed as Message.what to every registered Handler through sendMessage.
     */
    public static final int EVENT_SELF_UPDATE = 100;
    public static final int EVENT_UPDATE_EXIST = 101;
    public static final int EVENT_PURCHASELIST_UPDATE_START = 102;
    public static final int EVENT_PURCHASELIST_UPDATE_END = 103;
    public static final int EVENT_UPDATE_CLEAR = 104;
    public static final int EVENT_UPDATE_EXIST_NO_NOTI = 105;

    /**
     * Count from the last update-list response; onResult sets it to 0 when badge or notification
     * output throws.
     */
    private int mUpdateCount = 0;

    /**
     * onResult acts on "" or "badge" (badge count) and "noti" (notification); "badge" also enables
     * the Wi-Fi download.
     */
    private String schedultType = "";

    /**
     * stopService를 하기 위해 저장해둔다.
     */
    private SchedulerService.ServiceHandler serviceHandler = null;

    /**
     * UI listeners; an empty list means no screen is listening, which sends results to the badge
     * or a notification instead of only messages.
     */
    Vector<Handler> handlerList = new Vector<Handler>();

    /**
     * Keeps the install scan and update request from being started again while one is already
     * running.
     */
    ScanningSyncObject scaningSyncObject = new ScanningSyncObject();

    /**
     * Created lazily on first call under the class lock. Every caller shares this one instance and
     * its listener list.
     */
    public static synchronized DataController getInstance() {
        if (mInstance == null) {
            mInstance = new DataController();
        }
        return mInstance;
    }

    public boolean isProcessing() {
        return mDataProcessing;
    }

    public void addListener(Handler handle) {
        handlerList.add(handle);
    }

    public void removeListener(Handler handle) {
        handlerList.remove(handle);
    }

    /**
     * Delivers msg to each Handler on that Handler's own thread; an exception from one Handler is
     * swallowed so the rest still receive it.
     */
    public void sendMessage(int msg) {
        if (handlerList != null) {
            for (int i = 0; i < handlerList.size(); i++) {
                try {
                    handlerList.get(i).obtainMessage(msg).sendToTarget();
                } catch (Exception e) {
                }
            }
        }
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    /**
     * Logs when called during a restore but resets anyway, so a running restore callback will
     * later set RESTORED again.
     */
    public synchronized void resetRestoreState() {
        if (mState == STATE_RESTORING) {
            NLogger.e("DataController", "reset on restorering");
        }
        mState = STATE_NONE;
    }

    public synchronized boolean isRestoringOrCompleted() {
        return mState == STATE_RESTORED || mState == STATE_RESTORING;
    }

    public synchronized boolean isRestored() {
        return mState == STATE_RESTORED;
    }

    public synchronized boolean isNone() {
        return mState == STATE_NONE;
    }

    public synchronized boolean isRestoring() {
        return mState == STATE_RESTORING;
    }

    /**
     * 구매 내역 복원
     */
    public synchronized boolean checkPurchasedList(boolean update) {
        boolean updateStarted = false;
        boolean acutalUpdate = update;

        if (update == false) {
            acutalUpdate = isRestore();
        }

        if (acutalUpdate) {
            mState = STATE_RESTORING;
            sendMessage(EVENT_PURCHASELIST_UPDATE_START);
            mDataProcessing = true;
            if (StorePackageManager.getInstance().restore(new StorePackageManager.RestoreEventListener() {
                @Override
                public void onEvent(int nCode) {

                    // Recorded so that isRestore, for the same account, skips the restore next
                    // time.
                    StorePreferenceManager.setBooleanValue("restoreComplete", true);

                    // Skips the scan if another is in progress; the flag is cleared once
                    // requestUpdateAppList has returned.
                    if (scaningSyncObject.getOnScanning() == false) {
                        scaningSyncObject.setOnScanning(true);
                        AppRestoreManager.scanInstalledCode();
                        requestUpdateAppList("", null);
                        scaningSyncObject.setOnScanning(false);
                    }

                    // EVENT_PURCHASELIST_UPDATE_END 단말 동기화 후에 보내줘야함
                    mDataProcessing = false;
                    sendMessage(EVENT_PURCHASELIST_UPDATE_END);
                    // Set only after the scan, the update request and the END message, so
                    // isRestored stays false during all of them.
                    mState = STATE_RESTORED;
                }
            })) {
                updateStarted = true;
            }
        } else {
            if (scaningSyncObject.getOnScanning() == false) {
                scaningSyncObject.setOnScanning(true);
                AppRestoreManager.scanInstalledCode();
                requestUpdateAppList("", null);
                scaningSyncObject.setOnScanning(false);
            }
        }

        return updateStarted;
    }

    /**
     * 구매내역을 초기화 함
     */
    public void clearList() {
        // Same reset as isRestore performs on an account change, but without touching the stored
        // account id.
        StorePackageManager.getInstance().clearAllUserData();
        NStoreBaseDataConnector.createTable();
        sendMessage(EVENT_UPDATE_CLEAR);
        mState = STATE_NONE;
    }

    AppUpdateListConnector mRequestUpdateListConnector = null;

    /**
     * The single update-list request; while it is non-null and processing, new requests are not
     * started. It is closed and nulled once its result is handled.
     */
    UpdateAppListConnector mUpdateAppListConnector = null;

    /**
     * 업데이트 가능한 어플의 appId 목록
     */
    protected List<String> updatableAppList = null;

    /**
     * Sends EVENT_UPDATE_EXIST only for code 200, but closes the connector for every code.
     */
    JSONDataConnectorListener mAppDetailInfoListListener = new JSONDataConnectorListener() {
        @Override
        public void onResult(int nCode, HttpJsonDataConnector connetor) {
            if (nCode == 200) {
                sendMessage(EVENT_UPDATE_EXIST);
            }
            connetor.close();
        }
    };

    public List<String> getUpdatableAppList() {
    	return updatableAppList;
    }

    /**
     * Only when no connector is in flight are the schedule type and handler stored for onResult and
     * a new request considered. While one is in flight, a given handler is still kept so its
     * service is stopped by that result. With no UI handlers registered it always requests. With
     * handlers it requests only when logged in, otherwise it drops any idle connector.
     */
    public void requestUpdateAppList(String schedultType, final SchedulerService.ServiceHandler serviceHandler) {
        NLogger.d(TAG, "requestUpdateAppList =" + schedultType);
        try {
            if (mUpdateAppListConnector == null || !mUpdateAppListConnector.isProcessing()) {
                // Stored before opening so onResult sees this call's schedule type and stops this
                // call's service.
                setSchedultTypeHandler(schedultType, serviceHandler);
                if (handlerList.size() == 0) {
                    mUpdateAppListConnector = new UpdateAppListConnector();
                    mUpdateAppListConnector.setEventHandler(this);
                    // This object is both event handler and result listener, so the response
                    // arrives in onResult.
                    mUpdateAppListConnector.open(this);
                } else {
                    // 로그인 되어있지 않다면 업데이트 호출하지 않는다.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        mUpdateAppListConnector = new UpdateAppListConnector();
                        mUpdateAppListConnector.setEventHandler(this);
                        mUpdateAppListConnector.open(this);
                    } else {
                        if (mUpdateAppListConnector != null) {
                            mUpdateAppListConnector.close();
                            mUpdateAppListConnector = null;
                        }
                    }
                }
            } else if (serviceHandler != null) {
                // A run that arrives during a request only hands over its handler, so the pending
                // onResult stops its service.
                this.serviceHandler = serviceHandler;
            }
        } catch (Exception e) {
            // Setup failed and no onResult will come, so the given service is stopped here.
            if (serviceHandler != null) {
                serviceHandler.stopService();
            }
        }
    }

    /**
     * 업데이트 가능한 어플리케이션 수를 받아서 화면에 반영한다.
     */
    public void requestUpdateAppList(final Activity activity) {
        // Unlike the other overload, results go to the listeners below and not to onResult, so the
        // schedule type and service handler are left unchanged.
        if (mUpdateAppListConnector == null || !mUpdateAppListConnector.isProcessing()) {
            if (handlerList.size() == 0) {
                mUpdateAppListConnector = new UpdateAppListConnector();
                mUpdateAppListConnector.open(new JSONDataConnectorListener() {
                    @Override
                    public void onResult(int nCode, HttpJsonDataConnector connetor) {
                        // Taken before any code check; the side menu and badge show this count
                        // whatever the response code.
                        mUpdateCount = ((UpdateAppListConnector) connetor).getUpdatableAppCount();
                        ((NStoreActivity) activity).mSlideMenuController.getMyAppicationView().setUpdateCount(mUpdateCount);
                        // AppContextHolder.get throws if no context was set.
                        AppUpdateBadge.setBadgeCount(AppContextHolder.get(), mUpdateCount);
                        if (mUpdateAppListConnector != null) {
                            mUpdateAppListConnector.close();
                            mUpdateAppListConnector = null;
                        }
                    }
                });
            } else {
                // 로그인 되어있지 않다면 업데이트 호출하지 않는다.
                if (LoginManager.getInstance().isLoggedIn()) {
                    mUpdateAppListConnector = new UpdateAppListConnector();
                    mUpdateAppListConnector.open(new JSONDataConnectorListener() {
                        @Override
                        public void onResult(int nCode, HttpJsonDataConnector connetor) {
                            mUpdateCount = ((UpdateAppListConnector) connetor).getUpdatableAppCount();

                            // The menu count is refreshed on the UI thread only for 200, while
                            // EVENT_UPDATE_EXIST_NO_NOTI below is sent for every code.
                            if (nCode == 200) {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((NStoreActivity) activity).mSlideMenuController.getMyAppicationView().setUpdateCount(mUpdateCount);
                                        }
                                    });
                                }
                            }
                            sendMessage(EVENT_UPDATE_EXIST_NO_NOTI);

                            if (mUpdateAppListConnector != null) {
                                mUpdateAppListConnector.close();
                                mUpdateAppListConnector = null;
                            }

                        }
                    });
                } else {
                    if (mUpdateAppListConnector != null) {
                        mUpdateAppListConnector.close();
                        mUpdateAppListConnector = null;
                    }
                }
            }
        }
    }

    /**
     * Returns whether a restore is needed, comparing the stored account id with the current one.
     * No stored id: store the current one and return true. Same id with restoreComplete set:
     * return false. Same id without it: clear user data and return true. Different id: clear user
     * data, store the new id and return true.
     */
    public boolean isRestore() {
        boolean isActualRestore = true;
        String keyId = StorePreferenceManager.getStringValue("keyLoginNaverId", null);
        if (keyId == null) { // 로그인 처음일 때
            StorePreferenceManager.setStringValue("keyLoginNaverId", LoginManager.getInstance().getNaverId());
        } else {
            if (keyId.equals(LoginManager.getInstance().getNaverId())) {
                boolean isRestoreComplete = StorePreferenceManager.getBooleanValue("restoreComplete", false);
                if (isRestoreComplete == false) {
                    StorePackageManager.getInstance().clearAllUserData();
                    NStoreBaseDataConnector.createTable();
                    sendMessage(EVENT_UPDATE_CLEAR);
                    mState = STATE_NONE;
                } else {
                    isActualRestore = false;
                }
            } else {
                StorePackageManager.getInstance().clearAllUserData();
                NStoreBaseDataConnector.createTable();
                StorePreferenceManager.setStringValue("keyLoginNaverId", LoginManager.getInstance().getNaverId());
                sendMessage(EVENT_UPDATE_CLEAR);
                mState = STATE_NONE;
            }
        }
        return isActualRestore;
    }

    public String getSchedultType() {
        return schedultType;
    }

    public void setSchedultTypeHandler(String schedultType, SchedulerService.ServiceHandler serviceHandler) {
        this.schedultType = schedultType;
        this.serviceHandler = serviceHandler;
    }

    /**
     * A single flag whose reads and writes each hold this object's monitor, so threads see the
     * latest value.
     */
    class ScanningSyncObject {
        public boolean getOnScanning() {
            boolean result = false;
            synchronized (this) {
                result = mOnScanning;
            }
            return result;
        }

        public void setOnScanning(boolean scanning) {
            synchronized (this) {
                mOnScanning = scanning;
            }
        }

        boolean mOnScanning = false;
    }

    /**
     * Posts the update notification with the current count and id list, whatever the message.
     */
    private Handler updateNotiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NStoreNotificationManager.notificationUpdateExist(AppContextHolder.get(), 21845,
                    mUpdateCount, updatableAppList);
        }
    };

    
    /**
     * Set while the Wi-Fi download loop in onResult runs; a badge result arriving meanwhile
     * returns early without stopping its service.
     */
    private boolean isWifiApkDownloading = false;
    
    /**
     * 업데이트 목록 응답을 받아 배지 또는 노티를 갱신하고,
     * badge 스케줄에서 업데이트가 있으면 wifi 다운로드를 수행한다.
     */
    @Override
    public void onResult(int retCode, HttpJsonDataConnector connetor) {
        NLogger.d(TAG, "onResult =" + schedultType + " " + handlerList.size() + " / " + mUpdateCount);
        // Copies the list into a new ArrayList, so later changes to the connector's list do not
        // reach updatableAppList.
        setUpdateCountAndUpdateAppIdList(connetor);

        // Nulled before any output, so a requestUpdateAppList call can start a new request from
        // here on.
        if (mUpdateAppListConnector != null) {
            mUpdateAppListConnector.close();
            mUpdateAppListConnector = null;
        }

        // 등록된 핸들러가 없을 때
        if (handlerList.size() == 0) {
            try {
                // schedultType이 없거나 badge이면
                if ("".equals(getSchedultType()) || getSchedultType().equals("badge")) {
                    AppUpdateBadge.setBadgeCount(AppContextHolder.get(), mUpdateCount);
                } else if ("noti".equals(getSchedultType())) {
                    NStoreNotificationManager.notificationUpdateExist(AppContextHolder.get(), 21845, mUpdateCount, updatableAppList);
                }
            } catch (Exception e) {
                // Resetting the count also makes the download condition below false, since it
                // needs a count above 0.
                mUpdateCount = 0;
            }
        }

        // When logged out, no message or download happens and control goes straight to stopping
        // the service.
        if (LoginManager.getInstance().isLoggedIn()) {

            if (retCode == 200) {
                sendMessage(EVENT_UPDATE_EXIST);
                NLogger.d(TAG, "appupdate = " + getSchedultType() + "  / " + mUpdateCount);
                // Example: schedule "badge", 3 updates and no download running starts the
                // download; a count of 0 or a "noti" schedule skips it and the service is stopped
                // below.
                if("badge".equals(getSchedultType()) && mUpdateCount>0 && !isWifiApkDownloading){
                    isWifiApkDownloading = true;
                    // 다운로드가 끝날 때까지 현재 스레드에서 Looper를 돌린다.
                    Looper.prepare();
                    ScheduleAppUpdateWrapper scheduleAppUpdateWrapper = null;
                    try {
                        scheduleAppUpdateWrapper = new ScheduleAppUpdateWrapper(Looper.myLooper());
                        scheduleAppUpdateWrapper.executeDownloadAtWifi();
                    } catch (Exception e) {
                        NLogger.e(TAG, e.getMessage(), e);
                        // Passes control to quitLooper, which lets the wrapper finish and mark a
                        // retry, or quits this thread's Looper directly.
                        quitLooper(scheduleAppUpdateWrapper);
                    } catch (Error e) {
                        quitLooper(scheduleAppUpdateWrapper);
                    }
                    // Blocks here until this thread's Looper is quit.
                    Looper.loop();

                    isWifiApkDownloading = false;
                    
                    // The wrapper is null only when its constructor failed; then neither a retry
                    // nor a reset is recorded.
                    if (scheduleAppUpdateWrapper != null) {
	                    if (scheduleAppUpdateWrapper.isNeedRetry()) {
	                        WifiApkDownloadRetry.retry();
	                    } else {
	                        WifiApkDownloadRetry.initial();
	                    }
                    }
                    NLogger.i(TAG, "looper is done dataController");
                } else if(isWifiApkDownloading ){
                	NLogger.i(TAG, "wifi apk downloading is processing. not destroy service");
                	return;
                }
            } else {
                // A logged-in response other than 200 tells listeners to clear their update state.
                sendMessage(EVENT_UPDATE_CLEAR);
            }
        }

        // Stops the service handed in through setSchedultTypeHandler or stored while a request was
        // in flight.
        if (serviceHandler != null) {
            serviceHandler.stopService();
        }
    }

    private void setUpdateCountAndUpdateAppIdList(HttpJsonDataConnector connetor) {
        mUpdateCount = ((UpdateAppListConnector) connetor).getUpdatableAppCount();
        List<String> tempAppList = ((UpdateAppListConnector) connetor).getUpdatableAppList();
        updatableAppList = new ArrayList<String>(tempAppList);
    }

    /**
     * The main Looper is never quit; only a Looper on a background thread is.
     */
    private void quitLooper(ScheduleAppUpdateWrapper scheduleAppUpdateWrapper) {
        if (scheduleAppUpdateWrapper != null) {
            NLogger.i(TAG, "close in onResult Exception");
            scheduleAppUpdateWrapper.finishDownloadAndMarkRetry();
        } else if (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()) {
            Looper.myLooper().quit();
        }
    }
}
