/*
 * Contract for talking to the download service: start and stop bracket a connection that is
 * reported through PrepareCallback, the add variants return an int item id, and cancel, progress
 * and pause address an item either by that id or by a string key.
 */
package com.nhn.android.download;

import java.util.List;

public interface DownloadRequestInterface {

    public abstract boolean start(PrepareCallback cb);

    public abstract void stop();

    public abstract int getProcessingCount();

    public abstract int add(String productID, String filename);

    public abstract int add(String productID, String filename,
            boolean isForceNewDownload);

    public abstract int add(String productID, String filename, boolean isForceNewDownload, boolean isBackgroundDownload);

    public abstract int addAppStore(String productID, String filename, String smsText);

    /**
     * 아이템을 id로 취소시킨다
     */
    public abstract boolean cancel(int nID);

    /**
     * 아이템을 key값으로 string으로 취소시킴
     */
    public abstract boolean cancelByKey(String string);

    /**
     * 아이템의 진행하고 있는 상황을 가져온다
     */
    public abstract int getProgress(int nID);

    public abstract int getProgress(String string);

    /**
     * Maps a string key to the int id used by cancel and getProgress.
     */
    public abstract int getDownloadId(String uniqueKey);

    public abstract List<String> getAllDownloadIds();

    public abstract void pauseByKey(String downloadKey);

}
