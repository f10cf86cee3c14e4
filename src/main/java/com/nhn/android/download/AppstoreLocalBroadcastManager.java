/*
 * Wraps one LocalBroadcastManager for in-process broadcasts between the download and install
 * components. The first getInstance call fixes the LocalBroadcastManager and the
 * DownloadInstallLocalBroadcastReceiver for the process, and later context arguments are ignored.
 * Receivers added through registerLocalReceiver are tracked so unregister can remove them all
 * along with the global receiver, and registration errors are logged rather than thrown.
 */
package com.nhn.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nhn.android.log.NLogger;

import java.util.ArrayList;
import java.util.List;

public class AppstoreLocalBroadcastManager {

	private static final String TAG = "appstore/AppstoreLocalBroadcastManager";

	/**
	 * Receivers registered through registerLocalReceiver, kept so unregister can remove them in
	 * one pass.
	 */
	List<BroadcastReceiver> localReceiverList = new ArrayList<BroadcastReceiver>();

	private static LocalBroadcastManager localBroadcastManager;
	private static DownloadInstallLocalBroadcastReceiver downloadInstallLocalBroadcastReceiver;

	private static AppstoreLocalBroadcastManager mInstance = null;

	/**
	 * The context is used only on the first call, to obtain the LocalBroadcastManager.
	 */
	public static AppstoreLocalBroadcastManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AppstoreLocalBroadcastManager();
			localBroadcastManager = LocalBroadcastManager.getInstance(context);
			downloadInstallLocalBroadcastReceiver = DownloadInstallLocalBroadcastReceiver.getInstance();

		}
		return mInstance;
	}

	private AppstoreLocalBroadcastManager() {

	}

	public void registerGlobalReceiver() {
		NLogger.i(TAG, "register global receiver");
		registerQuietly(downloadInstallLocalBroadcastReceiver, downloadInstallLocalBroadcastReceiver.getIntentFilter());
	}

	public void registerLocalReceiver(BroadcastReceiver localReceiver, IntentFilter intentFilter) {
		// The receiver is tracked even if registration below fails, so unregister will still
		// attempt to remove it.
		localReceiverList.add(localReceiver);
		registerQuietly(localReceiver, intentFilter);
	}

	public void unRegisterLocalReceiver(BroadcastReceiver localReceiver) {
		localReceiverList.remove(localReceiver);
		unRegisterQuietly(localReceiver);
	}

	public void unregister() {
		NLogger.i(TAG, "unregister global receiver");
		localBroadcastManager.unregisterReceiver(downloadInstallLocalBroadcastReceiver);

		for (BroadcastReceiver receiver : localReceiverList) {
			unRegisterQuietly(receiver);
		}
		// Clearing the list lets the manager be reused: receivers can be registered again
		// afterwards.
		localReceiverList.clear();
	}

	public void sendBroadcast(Intent intent) {
		localBroadcastManager.sendBroadcast(intent);
	}

	private void registerQuietly(BroadcastReceiver localReceiver, IntentFilter intentFilter) {
		try {
			localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		} catch (IllegalArgumentException e) {
			NLogger.i(TAG, "이미 listener가 register되어 있습니다.");
		} catch (Exception e) {
			NLogger.e(TAG, "listener를 register하는데 알 수 없는 오류가 발생하였습니다.", e);
		}

	}

	private void unRegisterQuietly(BroadcastReceiver localReceiver) {
		try {
			localBroadcastManager.unregisterReceiver(localReceiver);
		} catch (IllegalArgumentException e) {
			NLogger.i(TAG, "이미 listener가 unregister되어 있거나 register되어 있지 않습니다.");
		} catch (Exception e) {
			NLogger.e(TAG, "listener를 unregister하는데 알 수 없는 오류가 발생하였습니다.", e);
		}

	}
}
