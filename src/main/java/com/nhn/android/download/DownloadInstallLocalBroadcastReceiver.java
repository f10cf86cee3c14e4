/*
 * Holds a lazily created single receiver together with one shared intent filter for the
 * download-failed, download-completed, install-start, installing and install-complete actions.
 * Callers use this filter to register the instance, and the handling comes from the class it
 * extends.
 */
package com.nhn.android.download;

import android.content.IntentFilter;

public class DownloadInstallLocalBroadcastReceiver extends AbstractIDownloadIstallStateBroadcastReceiver {
    private static DownloadInstallLocalBroadcastReceiver instance;
    /**
     * Static and shared: getIntentFilter hands this same object to every caller, so an action
     * added by one caller applies to all.
     */
    private static IntentFilter downloadFilter = new IntentFilter();
    static {
    	downloadFilter.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED");
    	downloadFilter.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED");
    	downloadFilter.addAction("com.nhn.android.nstore.ACTION_INSTALL_START");
    	downloadFilter.addAction("com.nhn.android.nstore.ACTION_INSTALLING");
    	downloadFilter.addAction("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE");
    }
    
    /**
     * Once created, the same instance is returned on each call, so registering and unregistering
     * act on one object.
     */
    public static DownloadInstallLocalBroadcastReceiver getInstance() {
        if (instance == null) {
        	instance = new DownloadInstallLocalBroadcastReceiver();
        }
        
        return instance;
    }

    private DownloadInstallLocalBroadcastReceiver() { }

    public IntentFilter getIntentFilter() {
        return downloadFilter;
    }
}
