/*
 * Marks an update: start compares the stored "app_version_code" property with the installed
 * version code through AppWatcherUtil.isAppUpdate and, when that returns true, stores the
 * installed code under "DEVIDE_ID" tagged "UPDATE"; stop does nothing.
 */
package com.nhn.android.appwatcher.watcher;

import android.content.Context;

import com.nhn.android.appwatcher.AppWatcherConfig;
import com.nhn.android.appwatcher.util.AppWatcherUtil;

/**
 * 업데이트 감시자 
 * Properties
 *
 */
public class AppUpdateWatcher extends Watcher{
	
	
	
	public AppUpdateWatcher( final  Context context) {
		this.mContext = context;
		
	}

	/* (non-Javadoc)
	 * @see com.nhn.android.appwatcher.watcher.Watcher#start()
	 */
	@Override
	public void start() {
		
		final String fileInVersonCode = AppWatcherUtil.getPropertiesData(mContext, "app_version_code");
		final String appVersionCode = String.valueOf((AppWatcherUtil.getInstalledVersionCode(mContext)));
		
		// A null stored value, as before any install is recorded, is passed straight to
		// isAppUpdate.
		if (AppWatcherUtil.isAppUpdate(mContext, fileInVersonCode, appVersionCode)) {

			AppWatcherUtil.putPropertie(mContext, "DEVIDE_ID", appVersionCode, "UPDATE");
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
