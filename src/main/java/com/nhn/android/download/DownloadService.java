/*
 * Keeps a queue of app downloads in a JobManager and runs one worker thread that takes entries
 * from it one at a time. For each entry the worker asks the store API for a fresh download URL and
 * decides whether to resume a partial file by comparing the stored and server version codes. It
 * then downloads through HttpUrlDownload, retrying and fetching a new URL when needed. A
 * NotificationProgress listener draws an ongoing notification, passes stop requests back to the
 * downloader and broadcasts completion or failure at the end. Clients reach the same public
 * methods through either the in-process LocalBinder or the AIDL RemoteBinder, and the service
 * stops itself once every client has unbound and the queue is empty.
 */
package com.nhn.android.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.AppStoreApiBO;
import com.nhn.android.appstore.api.model.AppDownloadUrlResult;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.NStoreNotification;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.MyAppsDownloadActivity;

import java.io.File;

public class DownloadService extends Service {
    public static final String DOWNLOAD_SERVICE = "com.nhn.android.nstore.DOWNLOAD_SERVICE";
    /** 다운로드가 완료되었을 때 전송하는 Intent **/
    public static final String ACTION_DOWNLOAD_COMPLETED = "com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED";

    /**
     * Sent by add() through the application's global sendBroadcast, with the new job id in the
     * data URI, unlike completion and failure, which go through the local broadcast manager.
     */
    public static final String ACTION_DOWNLOAD_ADD = "com.nhn.android.nstore.ACTION_DOWNLOAD_ADD";

    public static final String ACTION_DOWNLOAD_COMPLETED_AFTER = "com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED_AFTER";

    public static final String ACTION_DOWNLOAD_FAILED = "com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED";

    public static final String ACTION_DOWNLOAD_FAILED_AFTER = "com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED_AFTER";

    public static final String ACTION_NOTIFICATION_CLICKED = "com.nhn.android.nstore.ACTION_NOTIFICATION_CLICKED";

    /**
     * Used as the delete intent of each progress notification.
     */
    public static final String ACTION_NOTIFICATION_CLEARED = "com.nhn.android.nstore.ACTION_NOTIFICATION_CLEARED";

    /**
     * Extra on ACTION_DOWNLOAD_FAILED: 0 when no URL could be obtained or the download failed
     * normally, and 1004 when the user's network policy blocked it.
     */
    public static final String EXTRA_INT_RESPONSE_CODE = "responseCode";
    /**
     * Extra on ACTION_DOWNLOAD_FAILED carrying the entry's last recorded progress, so a receiver
     * can show how far a partial download got.
     */
    public static final String EXTRA_INT_DOWNLOAD_FAIL_PARTIAL_PROGRESS = "progress";
    public static final String INTEXTRA_ID = "id";

    private static final String TAG = "appstore/DownloadService";

    /**
     * Same key that onBind reads as the literal "local"; a bind intent carrying true gets the
     * LocalBinder, and any other gets the RemoteBinder.
     */
    static final String BOOLEANEXTRA_LOCAL = "local";
    /**
     * Sizes the worker array, so with one worker queued jobs are downloaded strictly one after
     * another.
     */
    private static final int N_WORKER_THREAD = 1;
    /**
     * Milliseconds passed to waitForEntry, so an idle worker re-checks the unbind-and-empty stop
     * condition at least once per interval.
     */
    private static final int WAITTIME_THREAD = 60000; // 1분
    /**
     * downloadWithRetry loops while nRetry is below this, so a download that keeps returning 5 is
     * tried at most twice.
     */
    private static final int MAX_RETRY_LIMIT = 2;

    private final LocalBinder mLocalBinder = new LocalBinder();
    private final RemoteBinder mRemoteBinder = new RemoteBinder();
    /**
     * Shared by the worker thread and the binder calls; the worker blocks on it and add() wakes
     * it.
     */
    private final JobManager mJobQueue = new JobManager(this);

    private int mDownloadThreadsCount = N_WORKER_THREAD;
    private DownloadThread mDownloadThreads[] = new DownloadThread[N_WORKER_THREAD];
    /**
     * Set by onUnbind and cleared by onBind; the idle worker stops the service only while it is
     * true and the queue is empty.
     */
    private boolean mAllUnbounded = false;

    Handler mToastHandler = new Handler();

    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        NLogger.v(TAG, "DownloadService onCreate");
        super.onCreate();
        // Loaded before the worker starts so any entries it restores are already in place at the
        // worker's first getNext.
        mJobQueue.loadQueue();

        // 쓰레드 구동
        startThreads();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NLogger.v(TAG, "DownloadService onStartCommand" + " flags : " + flags + ", startId : " + startId);
        // The intent is not inspected; jobs enter only through add() and the binders.
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        NLogger.v(TAG, "DownloadService call onBind!");
        // Cleared so an idle worker does not stop the service while a client is bound again.
        mAllUnbounded = false;

        // local 인지 remote 인지를 구분하여 binder 반환
        return true == intent.getBooleanExtra("local", false) ? mLocalBinder : mRemoteBinder;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        NLogger.v(TAG, "DownloadService call onUnbind!");
        // Android calls onUnbind once all clients of an interface have gone, so this marks the
        // service as having no clients.
        mAllUnbounded = true;

        // 모든 바운딩이 해지되고 대기열이 비어 있으면
        // notify를 보내 쓰레드가 종료될 수 있도록 하고 서비스를 stop한다.
        if (null != mJobQueue && 0 == mJobQueue.size()) {
            // Wakes the waiting worker, which then sees the flag and the empty queue, stops the
            // service and ends its loop.
            mJobQueue.notifyForAll();
            stopSelf();
        } else if (null != mJobQueue) {
            // With work still queued the service keeps running; the worker stops it later, after
            // the queue drains and its next wait ends.
            NLogger.f(TAG, "DownloadService가 여전히 살아 있습니다. mJobQueue size : " + mJobQueue.size());
        } else
            NLogger.f(TAG, "DownloadService가 여전히 살아 있습니다. mJobQueue가 null입니다.");

        return super.onUnbind(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        NLogger.v(TAG, "DownloadService call onDestroy!");
        // exit() ends each worker's loop and flags its current download as stopped, so the
        // downloader returns 2 and the partial file and job are kept.
        for (int i = 0; i < mDownloadThreadsCount; i++) {
            mDownloadThreads[i].exit();
        }

        // Wakes any worker blocked in waitForEntry so it sees its loop flag cleared and ends.
        mJobQueue.notifyForAll();
        super.onDestroy();
    }

    /**
     * Service singleton binder
     */
    class LocalBinder extends Binder {
        /**
         * Lets an in-process client call the service's public methods directly.
         */
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * 다운로드 쓰레드
     */
    private class DownloadThread extends Thread {
        private static final String TAG = "appstore/DownloadThread";
        /**
         * Volatile because exit() writes it from another thread while run() reads it.
         */
        private volatile boolean mLoop = true;
        /**
         * Replaced for every entry; exit() uses it to stop the download in progress.
         */
        NotificationProgress mProgress = null;

        @Override
        public void run() {

            while (true == mLoop) {
                // 대기열에서 다음 작업을 읽는다.
                JobManager.Entry e = mJobQueue.getNext();

                // 받은 데이터가 없으면 대기한다. 대기열에 작업이 등록(add) 되면 다시 처리를 시작한다.
                if (null != e) {
                    boolean removeJob = false; // 대기열 제거여부
                    boolean deleteFile = false; // 파일삭제여부

                    // A new listener per entry gives each job its own notification, throttle timer
                    // and stop flag.
                    mProgress = new NotificationProgress(e);

                    // Makes a network API call on this worker thread and also sets
                    // e.isRetryDownload, which the file path below depends on.
                    String downloadUrl = getDownloadUrlAndSetRetryDownloadYn(e);

                    if (!TextUtils.isEmpty(downloadUrl)) {
                        // The resume flag decides whether an existing partial file is reused for
                        // the path.
                        e.mPath = DownloadFileUtils.getCreateFilePath(getApplicationContext(), downloadUrl, e.isRetryDownload);
                    } else {
                        // Without a URL the job is dropped, and onEnd(3, 0) broadcasts a failure
                        // with response code 0 unless the entry's state is 4 or 6.
                        mJobQueue.remove(e.mId);
                        mProgress.onEnd(3, 0);
                        continue;
                    }

                    // Stays 0 except on success (200) and on a network-policy failure (1004).
                    int responceCode = 0;

                    if (null != e.mPath) {
                        e.mUrl = downloadUrl;
                        // Result codes: 1 success, 2 stopped, 3 failed, 4 blocked by the user's
                        // network policy; anything else falls to default.
                        int result = downloadWithRetry(downloadUrl, e, mProgress);

                        switch (result) {
                            case 1: // 성공
                                responceCode = 200;
                                removeJob = true;
                                break;
                            case 2: // 중지
                                // For any stop not caused by exit(), such as onProgress seeing
                                // entry state 4, the partial file is deleted and the job removed;
                                // after exit() both stay so the job can resume.
                                if (false == mProgress.isManuallyStoped()) { // 쓰레드 종료(exit)로 인한 중지일 경우 파일을 삭제하지 않는다.
                                    deleteFile = true; // 다운로드 취소 시 파일삭제
                                    removeJob = true;
                                }
                                break;
                            case 3: // 실패
                                if (e.isForceNewDownload) { // 강제신규다운로드 중 실패하면 이어받기 되지 않도록 파일을 삭제한다.
                                    NLogger.i(TAG, "강제신규다운로드. 다운로드 실패이므로 파일삭제");
                                    deleteFile = true; // 파일삭제
                                }
                                removeJob = true;
                                break;
                            // Rewritten to 3 so that onEnd broadcasts ACTION_DOWNLOAD_FAILED, with
                            // 1004 as the response code.
                            case 4: // 사용자 네트워크 정책에 의해 다운로드에 실패함.
                                result = 3; // 다운로드 실패로 처리한다.
                                responceCode = 1004; // 사용자 네트워크 정책으로 인한 에러
                                if (e.isForceNewDownload) { // 강제신규다운로드 중 실패하면 이어받기 되지 않도록 파일을 삭제한다.
                                    NLogger.i(TAG, "강제신규다운로드. 다운로드 실패이므로 파일삭제");
                                    deleteFile = true; // 파일삭제
                                }
                                removeJob = true;
                                break;
                            // Any other result code removes the job, and onEnd then broadcasts
                            // nothing because it only reports 1 and 3.
                            default:
                                removeJob = true;
                                break;
                        }

                        if (true == removeJob) {
                            // 완료/실패/예외 상황이 발생한 경우 작업을 대기열에서 제거한다.
                            mJobQueue.remove(e.mId);
                        }

                        if (true == deleteFile) {
                            // 파일을 삭제해야 할 경우 대기열 제거 후 마지막에 파일을 삭제한다.
                            File file = new File(e.mPath);
                            if (true == file.exists()) {
                                NLogger.i(TAG, "file delete = " + e.mId + ", " + e.mPath + ", " + e.mKey + ", " + e.mTitle);
                                file.delete();
                            }
                        }

                        if (null != mProgress)
                            mProgress.onEnd(result, responceCode);
                    } else {
                        // 파일 경로를 만들지 못하면 쓰레드를 끝낸다. 작업이 추가되면 startThreads()가 다시 구동한다.
                        break;
                    }

                } else {
                    NLogger.i(TAG, "in blocking");
                    // 쓰레드를 지연시킨다. 작업이 등록되거나 1분이 지나면 깨어난다.
                    mJobQueue.waitForEntry(WAITTIME_THREAD);
                    NLogger.i(TAG, "finish blocking");

                    // 바운딩이 모두 해지된 후 대기열이 비어 있으면 서비스를 종료한다.
                    if (true == mAllUnbounded && 0 == mJobQueue.size()) {
                        NLogger.i(TAG, "stopself DownloadService");
                        // Wakes any other waiter on the queue before the service stops.
                        mJobQueue.notifyForAll();
                        stopSelf();
                        break;
                    }
                }
            }
        }

        /**
         * 다운로드 url을 얻고 재다운로드 여부를 설정한다.
         * 
         * @param e 작업 정보
         * @return 다운로드 url, 얻지 못하면 null
         */
        private String getDownloadUrlAndSetRetryDownloadYn(JobManager.Entry e) {
            String downloadUrl = null;

            // Integer.valueOf throws NumberFormatException when the key is not a decimal int, and
            // that exception is not caught on this thread, so the worker ends.
            int originalProductId = Integer.valueOf(e.mKey);
            AppDownloadUrlResult appDownloadUrlResult = AppStoreApiBO.getInstance().getDownloadUrl(getApplicationContext(), originalProductId);

            if (null != appDownloadUrlResult) {
                // Sets the resume flag before the URL is built, because run() needs both to create
                // the file path.
                setRetryDownloadYn(e, appDownloadUrlResult);
                downloadUrl = getDownloadUrl(e, appDownloadUrlResult);
            } else {
                downloadUrl = null;
            }

            return downloadUrl;
        }

        /**
         * thread 종료를 시작한다.
         */
        public void exit() {
            // Takes effect after the current entry finishes, because the loop checks the flag only
            // between entries.
            mLoop = false;
            if (null != mProgress)
                mProgress.stopManually();
        }

    }

    /**
     * 다운로드용 notification progress listener
     */
    private class NotificationProgress implements HttpUrlDownload.OnProgressListener {
        private JobManager.Entry mEntry;
        /**
         * Starts at 0, so the first notification update needs a progress above 0.
         */
        private int mPreviousProgress = 0;
        private String titleFile;
        private NotificationManager mNotiManager;
        private RemoteViews mRemoteView;
        private Notification mNotification;
        private volatile boolean mStopProgress = false;
        /**
         * Set in the constructor, so the first progress update waits at least 0.3 s after the job
         * starts.
         */
        private long prevTime = 0;

        /**
         * constructor
         * 
         * @param e progress bar의 대상 작업 정보
         */
        public NotificationProgress(JobManager.Entry e) {
            mEntry = e;

            mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (null != mNotiManager) {

                // Title shown both in the notification and by its builder.
                titleFile = e.mTitle + " 다운로드";

                Intent notificationIntent = new Intent(DownloadService.this, MyAppsDownloadActivity.class);
                // Reuses an existing download-list activity brought to the top instead of stacking
                // a new one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Request code 0 with FLAG_UPDATE_CURRENT means every download shares one
                // PendingIntent to the same screen.
                PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Intent delIntent = new Intent(ACTION_NOTIFICATION_CLEARED);
                delIntent.setFlags(0);
                // Sends ACTION_NOTIFICATION_CLEARED when the user dismisses the notification.
                PendingIntent delPendingIntent = PendingIntent.getBroadcast(DownloadService.this, 0, delIntent, 0);

                mRemoteView = new RemoteViews(getPackageName(), R.layout.status_bar_ongoing_download_notification);

                Bitmap largeIcon = NStoreNotificationManager.getBitmap(getApplicationContext(), mEntry.mKey,
                        android.R.drawable.stat_sys_download);

                mNotification = NStoreNotification.getDownloadProgressNotification(getApplicationContext(), mRemoteView, titleFile,
                        Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, contentIntent, delPendingIntent,
                        android.R.drawable.stat_sys_download, largeIcon);

                // Uses nanoTime, so the throttle is not affected when the wall clock changes.
                prevTime = System.nanoTime();
            }
        }

        public void stopManually() {
            mStopProgress = true;
        }

        public boolean isManuallyStoped() {
            return mStopProgress;
        }

        // ================================================================================================
        // implements OnProgressListener member functions
        // ================================================================================================
        @Override
        public int onBegin() {
            // Returns the same code that onProgress uses for "in progress".
            return 1;
        }

        @Override
        public int onProgress(int progress) {
            int state = 1; // 진행 중

            // 일시중지(4) 되었거나 수동으로 중지되었으면 중지를 리턴한다.
            if (4 == mEntry.mState || true == isManuallyStoped()) {
                mNotiManager.cancel(mEntry.mId);
                return 2;
            } else if (6 == mEntry.mState) {
                // 현재 다운로드 받고 있는 네트워크 정책으로 인해 중단됨
                mNotiManager.cancel(mEntry.mId);
                // Code 7 reports a stop caused by the network policy behind entry state 6.
                return 7;
            }

            // Only rising progress is drawn, and at most once per 0.3 s; for example, 10% arriving
            // 0.2 s after the last update is skipped, and 12% at 0.4 s is shown.
            if (mPreviousProgress < progress) {
                long curTime = System.nanoTime();
                // 갱신 주기 제한(0.3초)
                if (curTime - prevTime > 300000000l) {
                    prevTime = curTime;
                    mPreviousProgress = progress;
                    mRemoteView.setTextViewText(R.id.progress_text, String.valueOf(progress) + "%");
                    mRemoteView.setTextColor(R.id.progress_text, Color.LTGRAY);
                    mRemoteView.setProgressBar(R.id.progress_bar, 100, progress, false);
                    // The notification id is the entry id, which lets RemoteBinder.cancel remove
                    // it with the same id.
                    mNotiManager.notify(mEntry.mId, mNotification);
                    // Recorded only inside the throttle, so getProgress can lag the real progress
                    // by up to 0.3 s.
                    mEntry.setProgress(progress);
                }
            }
            return state;
        }

        @Override
        public void onEnd(int result, int responseCode) {

            // 일시중지 되었거나 수동으로 중지되었으면 notification만 제거한다.
            if (4 == mEntry.mState || true == isManuallyStoped()) {
                mNotiManager.cancel(mEntry.mId);
            } else if (6 == mEntry.mState) {
                // 현재 다운로드 받고 있는 네트워크 정책으로 인해 중단됨
                mNotiManager.cancel(mEntry.mId);
            } else {
                mNotiManager.cancel(mEntry.mId);

                Intent intent = null;
                switch (result) {
                    // 다운로드 완료
                    case 1:
                        // Receivers get the id, key, saved file path, title and background flag of
                        // the finished job.
                        intent = new Intent(ACTION_DOWNLOAD_COMPLETED);
                        intent.putExtra("downloadId", mEntry.mId);
                        intent.putExtra("downloadKey", mEntry.mKey);
                        intent.putExtra("downloadPath", mEntry.mPath);
                        intent.putExtra("downloadTitle", mEntry.mTitle);
                        intent.putExtra("isbackground", mEntry.isBackgroundDownload);
                        break;

                    // 다운로드 실패
                    case 3:
                        intent = new Intent(ACTION_DOWNLOAD_FAILED);
                        intent.putExtra("downloadId", mEntry.mId);
                        intent.putExtra("downloadKey", mEntry.mKey);
                        intent.putExtra("downloadPath", mEntry.mPath);
                        intent.putExtra("downloadTitle", mEntry.mTitle);
                        // Failure adds the response code and the partial progress to the same
                        // fields sent on completion.
                        intent.putExtra(EXTRA_INT_RESPONSE_CODE, responseCode);
                        intent.putExtra(EXTRA_INT_DOWNLOAD_FAIL_PARTIAL_PROGRESS, mEntry.getProgress());
                        intent.putExtra("isbackground", mEntry.isBackgroundDownload);
                        break;

                    default:
                        break;
                }

                if (null != intent) {
                    // Sent through the local broadcast manager, so receivers must register with it
                    // rather than with the context.
                    AppstoreLocalBroadcastManager.getInstance(DownloadService.this.getApplicationContext()).sendBroadcast(intent);
                }
            }
        }
     }

    /**
     * Service aidl binder
     */
    private class RemoteBinder extends IDownloadService.Stub {
        // ================================================================================================
        // implements IDownloadService member functions
        // ================================================================================================

        @Override
        public int add(String originalProductId, String title, String url) throws RemoteException {
            // Every RemoteBinder method forwards to the service's public method of the same name;
            // only cancel adds a step.
            return DownloadService.this.add(originalProductId, title, url);
        }

        @Override
        public int addForceNewDownload(String originalProductId, String title, String url) throws RemoteException {
            return DownloadService.this.addForceNewDownload(originalProductId, title, url);
        }
        
        @Override
        public int addBackgroundDownload(String originalProductId, String title, String url, boolean isBackgroundDownload) throws RemoteException {
            return DownloadService.this.addBackgroundDownload(originalProductId, title, url, isBackgroundDownload);
        }

        @Override
        public boolean cancel(int id) throws RemoteException {
            // The service's cancel always returns true, so ret is always true.
            boolean ret = DownloadService.this.cancel(id);

            NotificationManager nm = (NotificationManager) DownloadService.this.getSystemService(NOTIFICATION_SERVICE);
            if (null != nm) {
                // Also removes the job's notification, since NotificationProgress posts it under
                // the entry id.
                nm.cancel(id);
            }

            return ret;
        }

        @Override
        public int getProgress(int id) {
            return DownloadService.this.getProgress(id);
        }

        @Override
        public int getProgressByKey(String key) throws RemoteException {
            return DownloadService.this.getProgressByKey(key);
        }

        @Override
        public boolean cancelByKey(String key) throws RemoteException {
            return DownloadService.this.cancelByKey(key);
        }

        @Override
        public int getProcessingCount() throws RemoteException {
            return DownloadService.this.getProcessingCount();
        }

        @Override
        public int getDownloadIdByKey(String key) throws RemoteException {
            return DownloadService.this.getDownloadIdByKey(key);
        }

        @Override
        public void pauseByKey(String key) throws RemoteException {
            DownloadService.this.pauseByKey(key);
        }
     }

    // ================================================================================================
    // functions
    // ================================================================================================

    /**
     * 작업 추가
     * 
     * @param key key(product id)
     * @param title 제목
     * @param url 다운로드 url
     */
    public int add(String key, String title, String url) {
        // Normal add: resumes when possible and runs in the foreground.
        return add(key, title, url, false, false);
    }
    
    public int addForceNewDownload(String key, String title, String url) {
        // Skips the stored progress and makes the worker ignore any partial file, deleting it if
        // the download fails.
        return add(key, title, url, true, false);
    }

    public int addBackgroundDownload(String key, String title, String url, boolean isBackgroundDownload) {
        // Same as add() except for the background flag, which is passed on to HttpUrlDownload and
        // echoed in the broadcasts.
        return add(key, title, url, false, isBackgroundDownload);
    }

    public int add(String productIdString, String title, String url, boolean isForceNewDownload, boolean isBackgroundDownload) {
        // 주요 정보를 포함한 entry를 생성한다.
        JobManager.Entry e = new JobManager.Entry();
        e.mKey = productIdString;
        e.mTitle = title;
        e.mUrl = url;
        e.isForceNewDownload = isForceNewDownload;
        e.isBackgroundDownload = isBackgroundDownload;

        // 신규 다운로드가 아니면 이전에 받던 진행률을 복원한다.
        if (!isForceNewDownload) {
            // Restores the earlier progress so getProgress reports it before the worker picks the
            // job up.
            int partialProgress = DownloadFileUtils.getPartialDownloadProgress(productIdString);
            if (partialProgress > 0) {
                e.setProgress(partialProgress);
            }
        }

        // The queue assigns the job id that is returned and broadcast.
        int id = mJobQueue.add(e);
        // Wakes a worker blocked in waitForEntry.
        mJobQueue.notifyForEntry();
        // Restarts the worker if its loop has ended, for example after a stopSelf check or a
        // missing file path.
        startThreads();

        Intent intent = new Intent(ACTION_DOWNLOAD_ADD);
        Uri u = Uri.parse("id://?id=" + String.valueOf(e.mId));
        intent.setData(u);
        getApplication().sendBroadcast(intent);

        return id;
    }

    /**
     * True when the queue holds an entry with this key.
     */
    public boolean isExistQueue(String key) {
        JobManager.Entry entry = mJobQueue.get(key);

        if (entry != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 작업 취소
     * 
     * @param id 작업 아이디
     * @return 성공 여부(항상 true)
     */
    public boolean cancel(int id) {
        mJobQueue.get(id);
        mJobQueue.cancel(id);

        return true;
    }

    /**
     * 작업 취소
     * 
     * @param key key
     * @return 성공 여부(항상 true)
     */
    public boolean cancelByKey(String key) {
        mJobQueue.cancel(key);

        return true;
    }

    /**
     * 다운로드 일시중지
     * 
     * @param key key
     */
    public void pauseByKey(String key) {
        mJobQueue.pause(key);
    }

    /**
     * @param id 작업 아이디
     * @return 진행률, 작업이 없으면 -1
     */
    public int getProgress(int id) {
        JobManager.Entry e = mJobQueue.get(id);

        // Returns -1 when no job has this id.
        return (null == e) ? -1 : e.getProgress();
    }

    /**
     * @param key key
     * @return 진행률, 작업이 없으면 -1
     */
    public int getProgressByKey(String key) {
        JobManager.Entry e = mJobQueue.get(key);

        return (null == e) ? -1 : e.getProgress();
    }

    /**
     * Returns the stored progress, or -1 when no job has this key.
     */
    public int setProgressByKey(String mAppKey, int progress) {
        JobManager.Entry e = mJobQueue.get(mAppKey);
        if (e == null) {
            return -1;
        } else {
            e.setProgress(progress);
        }

        return progress;
    }

    /**
     * @param key key
     * @return 작업 아이디, 작업이 없으면 -1
     */
    public int getDownloadIdByKey(String key) {
        JobManager.Entry e = mJobQueue.get(key);

        return (null == e) ? -1 : e.mId;
    }

    public int getProcessingCount() {
        // Delegates to the queue's count of jobs being processed.
        return mJobQueue.processingCount();
    }

    /**
     * 쓰레드 구동. 이미 실행 중이면 실행하지 않는다.
     */
    private synchronized void startThreads() {
        for (int i = 0; i < mDownloadThreadsCount; i++) {
            // The first call fills the empty slot, and the thread is alive by the time the second
            // check runs.
            if (null == mDownloadThreads[i]) {
                mDownloadThreads[i] = new DownloadThread();
                mDownloadThreads[i].start();
            }
            // A worker that has finished its run() is replaced with a fresh thread; interrupting
            // the finished one has no effect.
            if (false == mDownloadThreads[i].isAlive()) {
                NLogger.i(TAG, "쓰레드 죽어있음. 다시 살리자");
                mDownloadThreads[i].interrupt();
                mDownloadThreads[i] = new DownloadThread();
                mDownloadThreads[i].start();
            }
        }
    }

    /**
     * 오류일 경우 다운로드를 재시도한다. 거부(6)되면 새 url을 한 번 얻어 다시 받는다.
     * 
     * @param downloadUrl 다운로드 url
     * @param e 작업 정보
     * @param mProgress progress listener
     * @return 다운로드 결과
     */
    private int downloadWithRetry(String downloadUrl, JobManager.Entry e, HttpUrlDownload.OnProgressListener mProgress) {

        // Starts at 5, the code that triggers another attempt.
        int state = 5;
        int nRetry = 0;
        String newDownloadUrl = downloadUrl;
        int failRetryCount = 0;

        do {
            state = HttpUrlDownload.download(newDownloadUrl, e.mPath, e.isBackgroundDownload, mProgress);
            // Code 6 earns one refetch of the URL; continue goes straight to the while test
            // without counting toward MAX_RETRY_LIMIT.
            if (state == 6 && failRetryCount == 0) {
                newDownloadUrl = getNewDownloadUrl(e);
                failRetryCount++;
                continue;
            } else if (state == 6 && failRetryCount >= 1) {
                // A second 6 ends the job as a failure without further attempts.
                return 3; // 새 url로도 거부되면 실패 처리한다.
            }
            // Every code other than 5 ends the loop and is returned as is.
            if (5 != state)
                break;

            // Trace: 6, then 5, then 5 makes three attempts; nRetry reaches 2, the loop exits, and
            // 5 becomes 3.
            nRetry++;
        } while (nRetry < MAX_RETRY_LIMIT);

        NLogger.i(TAG, "retry count = " + nRetry + "progress state = " + state + " url = " + newDownloadUrl);
        // Codes 6 and 5 left over after the retries are turned into the failure code 3.
        if (state == 6 || state == 5) {
            state = 3;
        }

        return state;
    }

    /**
     * 다시 다운로드 URL을 얻는다.
     * 
     * @param e 작업 정보
     * @return 다운로드 url, 얻지 못하면 null
     */
    private String getNewDownloadUrl(JobManager.Entry e) {
        // Fetches a URL the same way as the first lookup, but leaves the resume flag and the file
        // path as they were.
        int originalProductId = Integer.valueOf(e.mKey);
        AppDownloadUrlResult appDownloadUrlResult = AppStoreApiBO.getInstance().getDownloadUrl(getApplicationContext(), originalProductId);

        if (null != appDownloadUrlResult)
            return getDownloadUrl(e, appDownloadUrlResult);

        return null;
    }

    /**
     * app download url을 리턴한다.
     * 
     * @param e 작업 정보
     * @param appDownloadUrlResult api 결과
     * @return 네트워크 파라미터가 붙은 다운로드 url
     */
    private String getDownloadUrl(JobManager.Entry e, AppDownloadUrlResult appDownloadUrlResult) {

        String fileName = appDownloadUrlResult.getFileNameFromUrl(); // app download url에서 파일 이름
        if (null != fileName) {
            // 파일 이름이 있으면 저장된 file_name을 갱신한다.
            NStoreBaseDataConnector.updateFileName(e.mKey, fileName);
        }
        appDownloadUrlResult.replace(fileName);

        NLogger.d(TAG, "downloadUrl : " + appDownloadUrlResult.getAppDownloadUrl() + NetworkUtil.getNetworkParam(appDownloadUrlResult.getAppDownloadUrl()));

        // request에 필요한 parameter를 붙인다.
        return appDownloadUrlResult.getAppDownloadUrl() + NetworkUtil.getNetworkParam(appDownloadUrlResult.getAppDownloadUrl());
    }

    /**
     * 다운로드 시작 시간을 기록한다.
     * 
     * @param appId app id
     */
    private void updateDownloadStartTime(String appId) {
        // Logs only on success; a failure is ignored.
        boolean isSuccess = NStoreBaseDataConnector.updateDownloadStartTime(appId);
        if (isSuccess)
            NLogger.i(TAG, "download start time write success");
    }

    /**
     * 재다운로드(이어받기) 여부를 설정한다.
     * 
     * @param e 작업 정보
     * @param appDownloadUrlResult api 결과
     */
    private void setRetryDownloadYn(JobManager.Entry e, AppDownloadUrlResult appDownloadUrlResult) {
        // A forced new download never resumes, and it records the server's version code so a later
        // normal add can resume this version.
        if (e.isForceNewDownload) { // 이어받기 무시하고 신규 다운로드 한다.
            NLogger.i(TAG, "무조건 신규 다운로드 진행");
            e.isRetryDownload = false;
            StorePackageManager.getInstance().setDownloadAppVersionCode(e.mKey, appDownloadUrlResult.getAppVersionCode());
        } else {
            int localAppVersionCode = StorePackageManager.getInstance().getDownloadAppVersionCode(e.mKey);
            // Resumes only when a version code is stored and it equals the server's: stored 12 and
            // server 12 resumes, while stored 12 and server 13 starts fresh and stores 13.
            if (-1 != localAppVersionCode && localAppVersionCode == appDownloadUrlResult.getAppVersionCode()) {
                NLogger.i(TAG, "이어받기한다.");
                e.isRetryDownload = true;
            } else {
                NLogger.i(TAG, "신규로 받기, local = " + localAppVersionCode + ", api's = " + appDownloadUrlResult.getAppVersionCode());
                e.isRetryDownload = false;
                StorePackageManager.getInstance().setDownloadAppVersionCode(e.mKey, appDownloadUrlResult.getAppVersionCode());
            }
        }
    }
}
