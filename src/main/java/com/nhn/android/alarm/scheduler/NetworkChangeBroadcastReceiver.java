/*
 * Fires one wifi download retry when connectivity changes. It skips the first broadcast after
 * registration. On a later connected network whose type name lacks "mobile", it sends the retry
 * broadcast and unregisters itself through SchedulerConfiguration.
 */
package com.nhn.android.alarm.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkChangeBroadcastReceiver";

	/**
	 * Set on the first qualifying connection, so each instance sends the retry at most once, even
	 * if unregistering fails.
	 */
	private boolean retryStart;
	private boolean isFirst = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		NLogger.d(TAG, "action = " + action);

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo networkinfo = intent
					.getParcelableExtra("networkInfo");
			if (networkinfo == null) {
				NLogger.d(TAG, "network info is null , action = " + action);
				return;
			}

			// 서비스 등록시 즉시 network state change 브로드 케스트 옴, 해당 처리 pass
			if (isFirst == false) {
				NLogger.d(TAG, "first broadcast, pass. timer is start");
				isFirst = true;
				return;
			}

			if (networkinfo.isConnected()) {
				NLogger.d(TAG, networkinfo.getTypeName()
						+ " connect in NetworkChangeBroadcastReceiver");
				// The type name is lowercased with Locale.US, so any name other than a mobile one,
				// such as WIFI, triggers the retry.
				if (networkinfo.getTypeName().toLowerCase(Locale.US).contains("mobile") == false) {

					if (retryStart == false) {
						retryStart = true;
						WifiApkDownloadRetry.sendRetryBroadCast();
						SchedulerConfiguration.getInstance()
								.unregisterNetworkChangeBroadcastReceiver(
										AppContextHolder.get());
					}

				}
			}

		}

	}

}
