/*
 * Singleton that wraps NLoginManager for login and logout, and turns the login library's local
 * broadcasts into app work. On login it reconciles the stored purchase list with the logged-in id,
 * sets the DRM user id, requests discarded licenses and notifies listeners. On logout it clears
 * user state, cancels update alarms and expires the server token. init must run before
 * registerLoginReceiver and before any broadcast arrives, because both use mContext. Outside
 * listeners live in a concurrent queue that skips duplicates.
 */
package com.nhn.android.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nhn.android.appstore.api.LoginCertificationApiBO;
import com.nhn.android.appstore.drmagent.DRMAgentManager;
import com.nhn.android.appstore.event.AppstoreEventHelper;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.nstore.DataController;
import com.nhn.android.nstore.dao.devcenter.DiscardLicConnector;
import com.nhn.android.nstore.dao.push.ExpireUserId;
import com.nhn.android.nstore.dao.push.SetPushDeviceToken;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LoginManager {
    private static final String TAG = "appstore/LoginManager";

    /**
     * The iterator of ConcurrentLinkedQueue is weakly consistent, so listeners may add or remove
     * themselves during dispatch without a ConcurrentModificationException. The queue rejects null
     * elements.
     */
    private ConcurrentLinkedQueue<AppstoreLoginEventListener> mLoginEventListenerList = new ConcurrentLinkedQueue<AppstoreLoginEventListener>();
    private IntentFilter filter;

    private static LoginManager mLoginManager = null;

    public static final String LINK_URL_STRING = "LinkUrlString";
    private static final String LOGIN_SVC_STRING = "appstore";
    private static final String LOGIN_CKEY = "001";
    public static final int LOGIN_REQUEST_CODE = 7777;

    private Context mContext;

    /**
     * The class lock ensures that only one instance is created when several threads call this
     * first. Every call takes the lock.
     */
    public static LoginManager getInstance() {
        synchronized (LoginManager.class) {
            if (mLoginManager == null) {
                mLoginManager = new LoginManager();
            }
            return mLoginManager;
        }
    }

    /**
     * Stores the context used for later broadcasts and receiver registration. It configures the
     * library with service "appstore", version "001" and cookie sync off, with logging following
     * BuildConfig.DEBUG.
     */
    public void init(Context context) {
        this.mContext = context;
        NLoginConfigurator.setConfiguration(context, LOGIN_SVC_STRING, LOGIN_CKEY, false, BuildConfig.DEBUG);
    }

    /**
     * Passes a null callback, so this call itself reports no completion.
     */
    public void callNonblockingSsoLogin(Context context, boolean bRunListener) {
        NLoginManager.nonBlockingSsoLogin(context, null);
    }

    public void login(Activity act, int reqCode) {
        NLoginManager.startLoginActivityForResult(act, reqCode);
    }

    public void loginByService(Context context) {
        NLoginManager.startLoginActivity(context);
    }

    public void logout(Activity context, LogoutEventCallBack callBack) {
        NLoginManager.nonBlockingLogout(context, true, callBack);
    }

    public String getNaverId() {
        return NLoginManager.getEffectiveId();
    }

    public boolean isLoggedIn() {
        return NLoginManager.isLoggedIn();
    }

    /**
     * @return boolean is logout
     */
    public boolean isLoggedOut() {
        return !NLoginManager.isLoggedIn();
    }

    public String getCookie() {
        return NLoginManager.getCookie();
    }

    public boolean isGroupId() {
        return NLoginManager.isGroupId();
    }

    /**
     * Registers on the application context's LocalBroadcastManager. The filter includes
     * logout.started, which onReceive does not act on.
     */
    public void registerLoginReceiver() {
        filter = new IntentFilter();
        filter.addAction("com.nhn.android.nid.login.started");
        filter.addAction("com.nhn.android.nid.login.finished");
        filter.addAction("com.nhn.android.nid.logout.started");
        filter.addAction("com.nhn.android.nid.logout.finished");
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mLoginBroadcastReceiver, filter);
    }

    public void unregisterLoginReceiver() {
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mLoginBroadcastReceiver);
    }

    /**
     * Maps login.started to EVENT_LOGIN_START, login.finished to EVENT_LOGIN and logout.finished
     * to EVENT_LOGOUT, all with SUCCESS, into mAccountManagerListener. Other actions, such as
     * logout.started, do nothing.
     */
    BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            intent.putExtra("LOGIN_RESULT", isLoggedIn());
            if (TextUtils.equals(action, "com.nhn.android.nid.login.started")) {
                NLogger.d(TAG, "Login Start Broadcast received");
                mAccountManagerListener.onLoginEvent(LoginEventCode.EVENT_LOGIN_START, LoginResultCode.SUCCESS);
            } else if (TextUtils.equals(action, "com.nhn.android.nid.login.finished")) {
                NLogger.d(TAG, "Login Finish Broadcast received");
                mAccountManagerListener.onLoginEvent(LoginEventCode.EVENT_LOGIN, LoginResultCode.SUCCESS);
            } else if (TextUtils.equals(action, "com.nhn.android.nid.logout.finished")) {
                NLogger.d(TAG, "Logout Finish Broadcast received");
                mAccountManagerListener.onLoginEvent(LoginEventCode.EVENT_LOGOUT, LoginResultCode.SUCCESS);
            }
        }
    };

    /**
     * 푸쉬 토큰값 업데이트
     */
    public void setPushDeviceToken() {
        SetPushDeviceToken pushRequest = new SetPushDeviceToken();
        JSONDataConnectorListener pushTokenListener = new JSONDataConnectorListener() {
            @Override
            public void onResult(int resultCode, HttpJsonDataConnector conn) {
                // Only a nonzero code is logged. Success and failure otherwise lead to no further
                // action.
                if (resultCode != 0) {
                    NLogger.d(TAG, "SetPushDeviceToken response Code:" + resultCode);
                }
            }
        };
        pushRequest.open(pushTokenListener, null, 0);
    }

    /**
     * A missing keyLoginNaverId reads as null. TextUtils.equals treats two nulls as equal, so
     * being logged out with no stored id gives false.
     */
    private boolean isNotEqualLocalIdAndLoginId() {
        String dbNaverId = StorePreferenceManager.getStringValue("keyLoginNaverId", null);
        String loginedNaverId = getNaverId();
        return !TextUtils.equals(loginedNaverId, dbNaverId);
    }

    /**
     * Handler(Callback) binds to the looper of the thread that builds the LoginManager, so
     * getInstance must first run on a looper thread. It is registered only on the deferred path in
     * EVENT_LOGIN. Returning false lets Handler still call its own handleMessage.
     */
    private Handler retryRestoreHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case DataController.EVENT_PURCHASELIST_UPDATE_END:

                    NLogger.i(TAG, "구매내역을 다시 업데이트 함.");
                    // The retry runs once; later list updates must not log in again.
                    DataController.getInstance().removeListener(getInstance().retryRestoreHandler);
                    // Clears the old user's state before reloading the list, then sets the DRM id
                    // and sends the EVENT_LOGIN that the deferred path held back.
                    getInstance().doLogoutProcessAndAfterLoginProcess();
                    DRMAgentManager.getInstance().setUserId(getInstance().getNaverId());
                    getInstance().sendLoginEvent(LoginResultCode.SUCCESS);

                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * When already logged in, it returns LOGGINED with no side effects. Otherwise it may queue the
     * listener, starts the login activity for a result with requestCode and returns
     * START_LOGIN_ACTIVITY. The listener stays queued until removeLoginEventListener is called.
     */
    public LoginActionCode needToLogin(Activity activity, int requestCode, AppstoreLoginEventListener naverLoginEventListener) {
        LoginActionCode code = LoginActionCode.LOGGINED;
        if (!isLoggedIn()) {
            if (naverLoginEventListener != null) {
                addLoginEventListener(naverLoginEventListener);
            }

            login(activity, requestCode);
            code = LoginActionCode.START_LOGIN_ACTIVITY;
        }
        return code;
    }

    public void addLoginEventListener(AppstoreLoginEventListener naverLoginEventListener) {
        // Duplicates are detected with equals. A null argument makes the queue's add throw
        // NullPointerException.
        if (!mLoginEventListenerList.contains(naverLoginEventListener)) {
            mLoginEventListenerList.add(naverLoginEventListener);
        }
    }

    public void removeLoginEventListener(AppstoreLoginEventListener naverLoginEventListener) {
        mLoginEventListenerList.remove(naverLoginEventListener);
    }

    /**
     * Logout comes first so the DRM id and purchase list are cleared before the new user's list is
     * requested.
     */
    private void doLogoutProcessAndAfterLoginProcess() {
        doLogoutProcess();
        doAfterLoginProcess();
    }

    /**
     * Used both for a real logout and for an account switch. It clears the DRM id and the purchase
     * list, cancels alarms, sends EVENT_LOGOUT to listeners and then asks the server to expire the
     * user id.
     */
    private void doLogoutProcess() {

        DRMAgentManager.getInstance().setUserId("");

        // 현재 list를 Clear한다.
        DataController.getInstance().clearList();

        Intent intent = new Intent();
        intent.setAction("com.nhn.android.appstore.alarm.update_cancel");
        // A global broadcast through mContext, not a local one, so init must have run.
        mContext.sendBroadcast(intent);

        sendLogoutEvent(LoginResultCode.SUCCESS);

        // 로그아웃 되었으므로, 서버에 로그아웃을 요청한다.
        expireToken();

    }

    private void doAfterLoginProcess() {
        // 로그인 된 이후엔 구매내역을 업데이트 한다.
        DataController.getInstance().checkPurchasedList(false);

        // 업데이트..
        Intent intent = new Intent();
        intent.setAction("com.nhn.android.appstore.service.update");
        mContext.sendBroadcast(intent);

        // 로그인 사용자 정보 채움
        setUserInfo();
    }

    private void expireToken() {
        ExpireUserId expireUserId = new ExpireUserId();

        JSONDataConnectorListener onExpireField = new JSONDataConnectorListener() {
            @Override
            public void onResult(int nCode, HttpJsonDataConnector connector) {
                if (nCode != 0) {
                    NLogger.d(TAG, "ExpireUserId error:" + nCode);
                }
            }
        };
        // A nonzero code is only logged; no retry follows.
        expireUserId.open(onExpireField);
    }

    private void setUserInfo() {

        LoginCertificationApiBO bo = LoginCertificationApiBO.getInstance();
        bo.getNaverMemberWhenLogIn(mContext);

        // push token 처리.
        setPushDeviceToken();
    }

    /**
     * The listener ignores the result, so the request runs with no follow-up.
     */
    private void requestToDiscardLicenseConnector() {
        DiscardLicConnector discardLic = new DiscardLicConnector();

        JSONDataConnectorListener connListener = new JSONDataConnectorListener() {
            @Override
            public void onResult(int nResultCode, HttpJsonDataConnector connector) {
            }
        };

        discardLic.request(connListener);
    }

    /**
     * Delivers EVENT_LOGIN with the given code to each queued listener in insertion order.
     * Listeners remain queued afterwards.
     */
    private void sendLoginEvent(LoginResultCode resultCode) {
        NLogger.i(TAG, "sendLoginEvent() message = " + resultCode.toString());
        if (mLoginEventListenerList == null) {
            return;
        }
        Iterator<AppstoreLoginEventListener> iterator = mLoginEventListenerList.iterator();
        while (iterator.hasNext()) {
            com.nhn.android.login.AppstoreLoginEventListener naverLoginEventListener = iterator.next();
            if (naverLoginEventListener != null) {
                naverLoginEventListener.onLoginEvent(LoginEventCode.EVENT_LOGIN, resultCode);
            }
        }
    }

    /**
     * Same dispatch as sendLoginEvent, but with EVENT_LOGIN_START.
     */
    private void sendLoginStartEvent(LoginResultCode resultCode) {
        NLogger.d(TAG, "sendLoginStartEvent() message = " + resultCode.toString());
        if (mLoginEventListenerList == null) {
            return;
        }

        Iterator<AppstoreLoginEventListener> iterator = mLoginEventListenerList.iterator();
        while (iterator.hasNext()) {
            com.nhn.android.login.AppstoreLoginEventListener naverLoginEventListener = iterator.next();
            if (naverLoginEventListener != null) {
                naverLoginEventListener.onLoginEvent(LoginEventCode.EVENT_LOGIN_START, resultCode);
            }
        }
    }

    private void sendLogoutEvent(LoginResultCode resultCode) {
        NLogger.d(TAG, "sendLogoutEvent() message = " + resultCode.toString());
        // The cookie creation time is removed before listeners run, so they already see it
        // cleared.
        StorePreferenceManager.setRemoveValue("keyLoginCookieCreateTime");
        Iterator<AppstoreLoginEventListener> iterator = mLoginEventListenerList.iterator();
        while (iterator.hasNext()) {
            AppstoreLoginEventListener naverLoginEventListener = iterator.next();
            if (naverLoginEventListener != null) {
                naverLoginEventListener.onLoginEvent(LoginEventCode.EVENT_LOGOUT, resultCode);
            }
        }
    }

    /**
     * Internal listener fed only by the broadcast receiver. It is not in the queue, so it does the
     * app work first and then forwards events to queued listeners.
     */
    private final AppstoreLoginEventListener mAccountManagerListener = new AppstoreLoginEventListener() {

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }

        @Override
        public void onLoginEvent(LoginEventCode loginEventCode, LoginResultCode loginResultCode) {

            switch (loginEventCode) {
                case EVENT_LOGIN_START: {
                    sendLoginStartEvent(LoginResultCode.SUCCESS);
                    break;
                }
                case EVENT_LOGIN: {
                    // If the library does not report a login, nothing happens and listeners get no
                    // event.
                    if (isLoggedIn()) {
                        NeloLog.setUserID(getNaverId());

                        AppstoreEventHelper.getInstance().requestAppStoreStarterPackage(mContext);
                        // DB에 저장된 네이버 아이디와 로그인 아이디가 서로
                        // 다른 경우 상태값을 확인한다.
                        if (DataController.getInstance().isRestoring() && isNotEqualLocalIdAndLoginId()) {
                            // 비동기 API 이므로, Handler 로 처리.

                            NLogger.e(TAG, "저장된 네이버 아이디와 로그인된 아이디가 서로 다르며, 구매내역이 업데이트 중임.");
                            // This path skips the DRM id, the discard request and sendLoginEvent.
                            // retryRestoreHandler does the first and last of these once the
                            // running restore ends.
                            DataController.getInstance().addListener(retryRestoreHandler);
                            // Queued listeners receive EVENT_LOGIN from the handler retry on this path.
                            break;

                        } else {

                            // DB에 저장된 네이버 아이디가 없으면 정상적으로 구매내역을 업데이트한다.
                            if (DataController.getInstance().isNone()) {
                                // With no list state yet, only the purchase list load and user
                                // info requests run. No logout-style wipe is needed.
                                doAfterLoginProcess();

                            } else { // List 가 NONE 상태가 아닌처리.
                                // DB에 저장된 네이버 아이디와 로그인 아이디가 서로 다른 경우
                                // 상태값은 정상이지만 아이디가 다르면 구매내역을 삭제해주고,업데이트 해준다.
                                if (DataController.getInstance().isRestored() && isNotEqualLocalIdAndLoginId()) {
                                    // Example: the stored id is "a", the logged-in id is "b" and
                                    // the list is restored. Listeners first get EVENT_LOGOUT from
                                    // the wipe. The list is then reloaded for "b", and EVENT_LOGIN
                                    // follows below.
                                    doLogoutProcessAndAfterLoginProcess();
                                } else { // 나머지의 경우는 구매내역을 업데이트 해준다.
                                    // The same user, or a list in some other state, only needs its
                                    // app list refreshed.
                                    DataController.getInstance().requestUpdateAppList("", null);
                                }
                            }
                        }

                        DRMAgentManager.getInstance().setUserId(getNaverId());

                        // discard license list 업데이트를 시작한다.
                        requestToDiscardLicenseConnector();

                        sendLoginEvent(LoginResultCode.SUCCESS);
                    }
                    break;
                }
                case EVENT_LOGOUT: {
                    // Resets the NELO user tag so that later reports are not tied to the previous
                    // account.
                    NeloLog.setUserID("unknown");
                    doLogoutProcess();
                    break;
                }

            }
        }

        @Override
        public void onLoginCookieClear() {

        }

    };

}
