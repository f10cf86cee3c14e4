package com.nhn.android.download;

import android.database.Cursor;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DownloadService의 다운로드 대기열.
 * 
 * Entries are kept in the order they were added. The worker takes them with getNext() and removes
 * them by id when it is done. A waiting entry that is cancelled or paused leaves the queue at once.
 * An entry that is already being downloaded only gets its state changed (4 cancel, 6 pause), which
 * the worker's progress listener turns into a stop, and the worker removes it afterwards. Every
 * method locks this object, which is also the monitor of waitForEntry and the notify calls.
 */
public class JobManager {
    private static final String TAG = "appstore/JobManager";

    /** 대기 중 */
    public static final int STATE_WAITING = 1;
    /** 다운로드 중 */
    public static final int STATE_PROCESSING = 2;
    /** 취소됨. 진행 중이던 다운로드는 중지되고 받던 파일은 지운다. */
    public static final int STATE_CANCELED = 4;
    /** 일시중지됨. 진행 중이던 다운로드는 중지되고 받던 파일은 이어받기 위해 남긴다. */
    public static final int STATE_PAUSED = 6;

    /** installStatus 5 : 다운로드 중 (AbstractDownloadItemManager가 대기열에 넣기 전에 기록한다) */
    private static final int INSTALL_STATUS_DOWNLOADING = 5;

    private final DownloadService mService;
    private final List<Entry> mQueue = new ArrayList<Entry>();
    /** 마지막으로 발급한 작업 아이디. 0은 DownloadRequest가 "연결 안 됨"으로 쓰므로 1부터 발급한다. */
    private int mLastId = 0;

    /**
     * 대기열의 작업 정보
     */
    public static class Entry {
        public int mId;
        /** key(original product id) */
        public String mKey;
        public String mTitle;
        public String mUrl;
        public String mPath;
        /** Read by the worker's progress listener while other threads change it. */
        public volatile int mState = STATE_WAITING;
        public boolean isBackgroundDownload;
        public boolean isForceNewDownload;
        public boolean isRetryDownload;
        private volatile int mProgress = 0;

        public Entry() {
        }

        public int getProgress() {
            return mProgress;
        }

        public void setProgress(int progress) {
            mProgress = progress;
        }

        /**
         * True while the entry still counts as a download: waiting or being downloaded.
         */
        boolean isActive() {
            return mState == STATE_WAITING || mState == STATE_PROCESSING;
        }
    }

    public JobManager(DownloadService service) {
        mService = service;
    }

    /**
     * 작업을 대기열 끝에 추가한다.
     * 
     * @param e 작업 정보
     * @return 새로 발급한 작업 아이디
     */
    public synchronized int add(Entry e) {
        e.mId = ++mLastId;
        e.mState = STATE_WAITING;
        mQueue.add(e);
        NLogger.i(TAG, "add id = " + e.mId + ", key = " + e.mKey + ", queue size = " + mQueue.size());
        return e.mId;
    }

    /**
     * @return 아이디에 해당하는 작업, 없거나 취소/일시중지된 작업이면 null
     */
    public synchronized Entry get(int id) {
        for (Entry e : mQueue) {
            if (e.mId == id && e.isActive()) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return key에 해당하는 작업, 없거나 취소/일시중지된 작업이면 null
     */
    public synchronized Entry get(String key) {
        if (key == null) {
            return null;
        }
        for (Entry e : mQueue) {
            if (key.equals(e.mKey) && e.isActive()) {
                return e;
            }
        }
        return null;
    }

    /**
     * 대기 중인 첫 작업을 다운로드 중으로 바꾸어 반환한다.
     * 
     * @return 다음 작업, 대기 중인 작업이 없으면 null
     */
    public synchronized Entry getNext() {
        for (Entry e : mQueue) {
            if (e.mState == STATE_WAITING) {
                e.mState = STATE_PROCESSING;
                return e;
            }
        }
        return null;
    }

    /**
     * 작업을 대기열에서 제거한다. 없는 아이디면 아무것도 하지 않는다.
     */
    public synchronized void remove(int id) {
        Iterator<Entry> it = mQueue.iterator();
        while (it.hasNext()) {
            if (it.next().mId == id) {
                it.remove();
                break;
            }
        }
    }

    /**
     * 아이디에 해당하는 작업을 취소한다.
     */
    public synchronized void cancel(int id) {
        for (Entry e : mQueue) {
            if (e.mId == id && e.isActive()) {
                stop(e, STATE_CANCELED);
                return;
            }
        }
    }

    /**
     * key에 해당하는 작업을 취소한다.
     */
    public synchronized void cancel(String key) {
        Entry e = get(key);
        if (e != null) {
            stop(e, STATE_CANCELED);
        }
    }

    /**
     * key에 해당하는 작업을 일시중지한다. 받던 파일은 남겨 두므로 다시 추가하면 이어받는다.
     */
    public synchronized void pause(String key) {
        Entry e = get(key);
        if (e != null) {
            stop(e, STATE_PAUSED);
        }
    }

    /**
     * A waiting entry is dropped here. One being downloaded keeps its place until the worker sees
     * the new state and removes it.
     */
    private void stop(Entry e, int state) {
        boolean waiting = (e.mState == STATE_WAITING);
        e.mState = state;
        if (waiting) {
            mQueue.remove(e);
        }
        NLogger.i(TAG, "stop id = " + e.mId + ", key = " + e.mKey + ", state = " + state + ", waiting = " + waiting);
    }

    /**
     * @return 대기열에 있는 모든 작업 수 (중지되는 중인 작업 포함)
     */
    public synchronized int size() {
        return mQueue.size();
    }

    /**
     * @return 대기 중이거나 다운로드 중인 작업 수
     */
    public synchronized int processingCount() {
        int count = 0;
        for (Entry e : mQueue) {
            if (e.isActive()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 서비스가 다시 만들어졌을 때, 다운로드 중(installStatus 5)으로 기록된 앱을 대기열에 복원한다.
     * 
     * Each restored entry keeps the download id stored for it, when there is one, so the id the
     * app recorded still finds it. Keys that are not all digits are skipped, as add does upstream.
     */
    public synchronized void loadQueue() {
        Cursor cursor = NStoreBaseDataConnector.getDownloadingAppList();
        if (cursor == null) {
            return;
        }

        List<String> keys = new ArrayList<String>();
        try {
            int idIndex = cursor.getColumnIndex("originalProductId");
            int statusIndex = cursor.getColumnIndex("installStatus");
            while (cursor.moveToNext()) {
                if (cursor.getInt(statusIndex) == INSTALL_STATUS_DOWNLOADING) {
                    keys.add(cursor.getString(idIndex));
                }
            }
        } finally {
            cursor.close();
        }

        for (String key : keys) {
            if (TextUtils.isEmpty(key) || !TextUtils.isDigitsOnly(key) || get(key) != null) {
                continue;
            }

            Entry e = new Entry();
            e.mKey = key;
            readStoredInfo(e);
            e.setProgress(DownloadFileUtils.getPartialDownloadProgress(key));

            if (e.mId <= 0 || containsId(e.mId)) {
                e.mId = ++mLastId;
            } else if (e.mId > mLastId) {
                mLastId = e.mId;
            }
            e.mState = STATE_WAITING;
            mQueue.add(e);
            NLogger.i(TAG, "restored id = " + e.mId + ", key = " + e.mKey + ", title = " + e.mTitle);
        }
    }

    /**
     * Sets the title and download id stored for e.mKey.
     */
    private void readStoredInfo(Entry e) {
        Cursor info = NStoreBaseDataConnector.getAppInfo(e.mKey);
        if (info == null) {
            return;
        }
        try {
            if (info.moveToFirst()) {
                int titleIndex = info.getColumnIndex("productName");
                int downloadIdIndex = info.getColumnIndex("downloadId");
                if (titleIndex >= 0) {
                    e.mTitle = info.getString(titleIndex);
                }
                if (downloadIdIndex >= 0 && !info.isNull(downloadIdIndex)) {
                    e.mId = info.getInt(downloadIdIndex);
                }
            }
        } finally {
            info.close();
        }
    }

    private boolean containsId(int id) {
        for (Entry e : mQueue) {
            if (e.mId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 대기 중인 작업이 없으면 작업이 추가되거나 깨워질 때까지, 최대 timeout 밀리초 동안 기다린다.
     * 
     * The check and the wait share the lock that add() and the notify calls take, so an entry
     * added between the worker's getNext() and this call is not missed.
     */
    public synchronized void waitForEntry(int timeout) {
        for (Entry e : mQueue) {
            if (e.mState == STATE_WAITING) {
                return;
            }
        }
        try {
            wait(timeout);
        } catch (InterruptedException ex) {
            NLogger.i(TAG, "waitForEntry interrupted");
        }
    }

    /**
     * 기다리는 모든 쓰레드를 깨운다.
     */
    public synchronized void notifyForAll() {
        notifyAll();
    }

    /**
     * 작업이 추가되었음을 기다리는 쓰레드 하나에 알린다.
     */
    public synchronized void notifyForEntry() {
        notify();
    }
}
