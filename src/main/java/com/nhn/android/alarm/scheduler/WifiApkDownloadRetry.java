/*
 * Static helpers that hand the application context to SchedulerConfiguration's network-change
 * receiver register and unregister calls, and broadcast the wifi apk download retry action.
 */
package com.nhn.android.alarm.scheduler;

import android.content.Intent;

import com.nhn.android.nstore.AppContextHolder;

public class WifiApkDownloadRetry {

    private static final String TAG = "dev_user";


    public static void retry() {
        SchedulerConfiguration.getInstance().registerNetworkChangeBroadcastReceiver(AppContextHolder.get());
    }
    public static void sendRetryBroadCast() {
        // The intent carries only an action and no component, so every receiver registered for
        // that action can receive it.
        Intent wifiDownloadIntent = new Intent();
        wifiDownloadIntent.setAction("com.nhn.android.appstore.service.wifi_apk_download_retry");
        AppContextHolder.get().sendBroadcast(wifiDownloadIntent);
    }

    public static void initial() {
        SchedulerConfiguration.getInstance().unregisterNetworkChangeBroadcastReceiver(AppContextHolder.get());
    }
}
