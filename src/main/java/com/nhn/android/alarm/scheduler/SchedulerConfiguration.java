/*
 * Lazy singleton that starts the scheduling chain and manages one network-change receiver for the
 * wifi retry. trackingStart broadcasts the start action, which ScheduledAlarmReceiver handles by
 * setting the collection alarms. Register and unregister share the netChangeReceiver field.
 * Register does nothing while a receiver is held, and unregister clears the field so a later
 * register creates a fresh receiver.
 */
package com.nhn.android.alarm.scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nhn.android.log.NLogger;

public class SchedulerConfiguration {
    private static final String TAG = "anatol";

    static SchedulerConfiguration instance;
    /**
     * Non-null while a receiver registered through this object is held.
     */
    NetworkChangeBroadcastReceiver netChangeReceiver = null;

    private SchedulerConfiguration() {
    }

    /**
     * Forces the AsyncTask class to load on the calling thread before the start broadcast, and
     * ignores a load failure.
     */
    private void setAsyncTaskClassSetting() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.getStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SchedulerConfiguration getInstance() {
        if (instance == null) {
            instance = new SchedulerConfiguration();
        }

        return instance;
    }

    // 스케줄러 등록, app_collect(State, history), appstore update collect 시작

    public void trackingStart(Context context) {
        setAsyncTaskClassSetting();

        Intent intent = new Intent();
        intent.setAction(SchedulerConstants.ACTION_SCHEDULE_SERVICE_START);
        context.sendBroadcast(intent);
    }

    // wifi Retry를 위한 network 브로드 케스트 리시버 등록
    public void registerNetworkChangeBroadcastReceiver(Context context) {
        try {
            if (netChangeReceiver == null) {
                NLogger.i(TAG, "register network Retry Receiver");
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                netChangeReceiver = new NetworkChangeBroadcastReceiver();
                context.registerReceiver(netChangeReceiver, filter);
            }
        } catch (Exception e) {
            NLogger.e(TAG, e.getMessage(), e);
        }
    }

    // wifi Retry 성공 후 해당 성공 리시버 해지. (NetworkChangeBroadcastReceiver에서 호출 됨)
    public void unregisterNetworkChangeBroadcastReceiver(Context context) {
        try {
            if (netChangeReceiver != null) {
                NLogger.i(TAG, "unregister network Retry Receiver");
                context.unregisterReceiver(netChangeReceiver);
                // Cleared so that registerNetworkChangeBroadcastReceiver can register again later.
                netChangeReceiver = null;
            }
        } catch (Exception e) {
            NLogger.e(TAG, e.getMessage(), e);
        }
    }

}
