/*
 * Install-state receiver that adds nothing to its base class besides a log tag.
 */
package com.nhn.android.nstore;

import com.nhn.android.download.AbstractIDownloadIstallStateBroadcastReceiver;

public class InstallStateReceiver extends AbstractIDownloadIstallStateBroadcastReceiver {
	private static String TAG = "appstore/InstallStateReceiver";
}
