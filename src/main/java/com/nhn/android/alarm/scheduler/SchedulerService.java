package com.nhn.android.alarm.scheduler;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.nhn.android.alarm.scheduler.dao.SchedulingAppstoreAppWrapper;
import com.nhn.android.alarm.scheduler.dao.SendUserAppListConnector;
import com.nhn.android.appstore.api.SendDeviceIdApiBO;
import com.nhn.android.appstore.common.api.DefaultConstant;
import com.nhn.android.download.DownloadRequestInterface;
import com.nhn.android.download.DownloadRequestSelector;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.DataController;

/**
 * Mimics IntentService: every start intent is queued on one background thread and handled one at a
 * time, in arrival order.
 */
public class SchedulerService extends Service {

    private static final String TAG = "SchedulerService";

    /* Service 구동을 위한 필수 변수 */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private boolean mRedelivery;
    private final static String SERVICE_NAME = "TrackerService";

    /* IntentService 구조 모방하기 위한 핸들러 */
    public final class ServiceHandler extends Handler {

        private int serviceId;

        private Intent startIntent;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // serviceId and startIntent here hold the most recently handled start. Its job gets a
            // handler of its own with that start's id and intent, so the job's stopService() acts
            // on that start even when a newer one has been handled since.
            this.serviceId = Integer.valueOf(msg.arg1);
            this.startIntent = (Intent) msg.obj;
            ServiceHandler startHandler = new ServiceHandler(getLooper());
            startHandler.serviceId = serviceId;
            startHandler.startIntent = startIntent;
            onHandleIntent((Intent) msg.obj, startHandler);
        }
        /**
         * Service 완료 시 stopService() method를 대신하여 해당 메소드 실행시켜 주시면 된다
         */
        public void stopService() {
        	// stopSelf(startId) stops the service only if no newer start has arrived since, so
        	// later queued intents still get handled.
        	stopSelf(serviceId);
            // Releases the wake lock taken when the intent was started by
            // WakefulBroadcastReceiver; returns false if it was not started that way.
            boolean isSuccess = WakefulBroadcastReceiver.completeWakefulIntent(startIntent);
            NLogger.i(TAG,serviceId +", isSUccess = " + isSuccess);
        }

        public int getServiceId() {
            return this.serviceId;
        }
    }

    /**
     * Affects only starts received after the call; the default false gives START_NOT_STICKY.
     */
    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    @Override
    public void onCreate() {
    	
    	NLogger.i(TAG, "SchedulterService onCreate");
    	
        super.onCreate();
        // The looper is read right after start(); getLooper() blocks until the thread has one.
        HandlerThread thread = new HandlerThread("ScheduleService[" + SERVICE_NAME + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	NLogger.i(TAG, "startId = " + startId);
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        /* 더이상 Service가 동작할 필요 없을 때, Looper를 종료시킨다. */
    	NLogger.i(TAG, "SchedulterService onDestroy, startid = " + mServiceHandler.getServiceId());
        // Messages still queued are discarded and not handled.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     *
     * 전달받은 Intent를 처리하기 위해, 해당 메서드를 override해서 사용한다. 해당 메서드는
     * ServiceHandler의 handleMessage()를 통해서 호출된다
     *
     * @param intent
     *            수신 된 Intent 를 전달해준다.
     * @param serviceHandler
     *            this start's own handler, whose stopService() ends this start.
     */
    public void onHandleIntent(Intent intent, ServiceHandler serviceHandler) {
        if (intent != null) {
            final String action = intent.getAction();

            if (action.equals("com.nhn.android.appstore.service.app_collect")) {
                // The handler is passed along, and stopSelf is only reached through its
                // stopService(), so the service stays alive until the work calls it.
                SendUserAppListConnector.requestSendAppList(serviceHandler);

                // The device id is sent only for a logged-in user.
                if (LoginManager.getInstance().isLoggedIn()) {
                    SendDeviceIdApiBO.getInstance().send(this);
                }
            } else if (action.equals("com.nhn.android.appstore.service.update_collect")) {
                String scheduleType = intent.getStringExtra("schedule_type");
                DataController.getInstance().requestUpdateAppList(scheduleType, serviceHandler);
            } else if (action.equals("com.nhn.android.appstore.service.appstore.update_collect")) {
                Application context = AppContextHolder.getApplication();

                DownloadRequestInterface downloadRequester = DownloadRequestSelector.getInstance(context, false);
                // Positive progress means a download is already running, so no second update
                // request is started.
                if (downloadRequester.getProgress(String.valueOf(DefaultConstant.APPSTORE_APP_ID)) > 0) {
                    NLogger.e(TAG, "already downloading : updateClickListener");
                    serviceHandler.stopService();
                } else {
                    SchedulingAppstoreAppWrapper.getInstance().requestAppstoreUpdate(AppContextHolder.get(), downloadRequester, serviceHandler);
                }
            }
        }

    }
}
