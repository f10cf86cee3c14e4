/*
 * Watches an app's private data directory, "/data/data/" plus the package name, with a
 * RecursiveFileObserver that reports to the given AppstoreAppWatcher; start and stop only turn
 * that observer on and off.
 */
package com.nhn.android.appwatcher.watcher;

import android.content.Context;
import android.os.FileObserver;

import com.nhn.android.appwatcher.client.AppstoreAppWatcher;
import com.nhn.android.appwatcher.util.RecursiveFileObserver;

/**
 * 삭제 감지 
 * 폴더 지우기 감시 
 */
public class AppUnInstallWatcher  extends Watcher  { 
	
	private final String mPath;
	private final  AppstoreAppWatcher mAppsotreWatcher;
	private FileObserver mFileObserver;
	private Context mContext;

	public AppUnInstallWatcher(Context _context, String pkgName, AppstoreAppWatcher appstoreWatcher) {
		mPath = "/data/data/" + pkgName;
		mAppsotreWatcher = appstoreWatcher;
		this.mContext = _context;
	}

	/* (non-Javadoc)
	 * @see com.nhn.android.appwatcher.watcher.Watcher#start()
	 */
	@Override
	public void start() {
		// Created on the first start only, so later starts reuse the same observer and path.
		if (mFileObserver == null) {
			mFileObserver = new RecursiveFileObserver(mPath, mAppsotreWatcher);
		}
		mFileObserver.startWatching();
	}
	
	/* (non-Javadoc)
	 * @see com.nhn.android.appwatcher.watcher.Watcher#stop()
	 */
	@Override
	public void stop() {
		
		// Guards against stop before any start, when no observer exists yet.
		if (mFileObserver != null) {
			mFileObserver.stopWatching();
		}
	}
}
