/*
 * Declares the operations a download-item manager offers, as handed out by
 * DownloadItemManagerSelector: attaching to a Fragment, registering or unregistering a receiver,
 * starting, stopping and refreshing progress tracking (with a Timer exposed), queueing one or many
 * downloads, pausing and removing items, querying int status and progress by string id, and
 * starting installs. The interface itself fixes no call order; that is left to the implementation.
 */
package com.nhn.android.download;

import android.os.Handler;
import android.support.v4.app.Fragment;

import java.util.List;
import java.util.Timer;

public interface DownloadItemManagerInterface {

    public abstract void setFragment(Fragment frg);

    public abstract void restartProgressThread();

    public abstract void stopProgressThread();

    /**
     * Redeclaring finalize here forces every implementation to make it public, since interface
     * methods are implicitly public.
     */
    public abstract void finalize() throws Throwable;

    public abstract void removeAll();

    public abstract void registerReceiver();

    public abstract void unregisterReceiver();

    public abstract void addProgressView(
            AbstractDownloadItemManager.ProgressChangeObserver pco);

    public abstract void setRefreshObserver(Handler arg);

    public abstract int getDownloadStatus(String downloadId);

    public abstract void setInstallItem(boolean installItem);

    public abstract boolean isInstallItem();

    public abstract void setDownloadRetryHandler(DownloadRetryHandler payDownloadRetryHandler);

    public abstract int getProgress(String downloadId);

    public abstract void postRefreshProgress();

    public abstract void postRefreshProgress(String uniqueKey);

    public abstract void serviceStart(PrepareCallback prepareCallback);

    /**
     * Both addDownload overloads return a long; the shorter one leaves the isNLP and isApp choice
     * to the implementation.
     */
    public abstract long addDownload(String productID, String originkey);

    public abstract long addDownload(String productID, String originkey, boolean isNLP, boolean isApp);

    public abstract void addDownloadAll(List<String> downloadKeys,
        List<String> orderNumbers);

    public abstract void removeItem(String key);

    public abstract void removeAllItem(List<String> keys);

    public abstract void cancelTimer();

    public abstract boolean startInstallWebToApp(String downloadKey);

    public abstract boolean startNaverCenterInstallAll(int messageId);

    public abstract boolean startInstallAll(String messageId);

    public abstract void setDownloadStateFilter(int state);

    public abstract void notiOnResume(int state);

    public abstract void notiOnResume();

    public abstract void notiOnPause();

    public abstract Timer getTimer();

    public abstract void pauseItem(String downloadKey);

    public abstract void setDownloadFailCallBackHandler(Handler downloadFailRetryHandler);

    public abstract int startInstallProcess(String filePath, String productId, String fileSize);

    /**
     * Declared without modifiers, yet like every interface method it is implicitly public and
     * abstract.
     */
    long addDownloadBackground(String productID, String originkey, boolean isBackground);

    long getTempApkFileSize();
}
