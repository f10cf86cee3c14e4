/*
 * Marks a first install: start looks up the stored "app_version_code" property and, when that
 * lookup returns null, stores the installed version code under "DEVIDE_ID" tagged "NEW"; stop has
 * nothing to release.
 */
package com.nhn.android.appwatcher.watcher;

import android.content.Context;

import com.nhn.android.appwatcher.AppWatcherConfig;
import com.nhn.android.appwatcher.util.AppWatcherUtil;

/**
 * 설치 감시자
 * 두가지 방법이 있으나 둘중 하나로 구현 , 
 * 1. FileObserver
 * 2. Properties
 *
 */
public class AppInstallWatcher extends Watcher {

	/**
	 * Sets the inherited context that start reads.
	 */
	public AppInstallWatcher(Context _ctx) {
		this.mContext = _ctx;
	}

	/* (non-Javadoc)
	 * @see com.nhn.android.appwatcher.watcher.Watcher#start()
	 */
	@Override
	public void start() {
		final String fileInVersonCode = AppWatcherUtil.getPropertiesData(mContext, "app_version_code");
		final String appVersionCode = String.valueOf((AppWatcherUtil.getInstalledVersionCode(mContext)));

		if (fileInVersonCode == null) {
			AppWatcherUtil.putPropertie(mContext, "DEVIDE_ID", appVersionCode, "NEW");
			if ( AppWatcherConfig.getInstance().isSendServer() ) {
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.nhn.android.appwatcher.watcher.Watcher#stop()
	 */
	@Override
	public void stop() {

	}
}
