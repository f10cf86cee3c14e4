/*
 * Reacts to connectivity changes: when the device goes offline, it cancels every active download
 * and resets each app's install status to 0 and download id to -1. It then broadcasts
 * AFTER_ACTION_NETWORK_OFFLINE with the cancelled ids so screens can refresh. Nothing happens
 * while online or when no download is active.
 */
package com.nhn.android.nstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.download.DownloadRequestInterface;
import com.nhn.android.download.DownloadRequestSelector;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;

import java.util.ArrayList;

/**
 * <pre>
 * 네트워크가 연결 끊길때, 다운로드가 있을경우 다운로드 취소 
 * </pre>
 */
public class DownloadPausedBroadCastReceiver extends BroadcastReceiver {
	private static final String TAG = "appstore/DownloadPausedBroadCastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions delivered to this receiver are ignored.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (!NetworkUtil.isOnline()) {
				// Uses the Application from AppContextHolder, which throws if it was never set.
				DownloadRequestInterface dri = DownloadRequestSelector.getInstance(AppContextHolder.getApplication(), false);
				// 다운로드 중인 id 목록
				ArrayList<String> originalProductIds = (ArrayList<String>)dri.getAllDownloadIds();
				// With no active downloads, no state changes and no refresh broadcast is sent.
				if (!originalProductIds.isEmpty()) {
					
					NLogger.i(TAG, intent.getAction());
					NLogger.i(TAG, originalProductIds.toString());
					
					for (String pidItem : originalProductIds) {
						// Each download is cancelled before its stored state is reset.
						dri.cancelByKey(pidItem);
						// changed package install state
						AppKey appkey = AppKey.selectAppKeyByAppId(pidItem);
						StorePackageManager.getInstance().setPkgInstallStatus(appkey, 0);
						// -1L is written as the download id in place of the cancelled one.
						StorePackageManager.getInstance().setDownloadId(appkey.mOriginalProductId, -1L);
					}

					// 리프레쉬 요청
					Intent refreshIntent = new Intent(DownloadManagerBroadCastAction.AFTER_ACTION_NETWORK_OFFLINE);
					// Listeners read the cancelled ids under the "originalProductIds" key.
					refreshIntent.putStringArrayListExtra("originalProductIds", originalProductIds);
					context.sendBroadcast(refreshIntent);
				}
			}
		}
	}
}
