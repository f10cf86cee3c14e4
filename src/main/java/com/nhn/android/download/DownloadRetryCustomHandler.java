/*
 * Builds a retry Handler that reports straight to the listener with no dialog. Messages are
 * dropped while paused, in all-download mode, or while the Activity's download dialog is showing.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.log.NLogger;

/************************
 * 
 * 
 * Activity의 Dialog 상태를 확인하고 리스너로 재시도/실패를 알리는 클래스.
 * 
 */
public class DownloadRetryCustomHandler extends DownloadRetryHandler {

    public DownloadRetryCustomHandler(Activity activity,
            AlertDialog downloadDialog, String logTag,
            DownloadRetryListener downloadRetryListener) {
        super(activity, logTag, downloadRetryListener);
    }

    /************************
     * 
     * 다운로드 재시도 핸들러.
     * 
     * 
     */
    @Override
    public void makeDownloadRetryHandler() {
        // Handler() binds to the Looper of the thread constructing this object, since the
        // superclass constructor calls this method.
        downloadRetryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (isPaused())
                    return;
                if (isAllDownload()) {
                    NLogger.i(tag, "모두 다운로드일 경우 알럿처리하지 않는다.");
                    return;
                }

                if (isDownloadDialogShowing()) {
                    NLogger.i(tag, "다운로드dialog가 떠있음.");
                    return;
                }

                NLogger.d(tag, "download retry handler");
                String appId = (String) msg.obj;

                // Post-increment: at count 0 the test is 0 <= 0, so retry runs and count becomes
                // 1; every later message calls fail. Dropped messages never advance the count.
                if (downloadRetryCount++ <= 0) {
                    downloadRetryListener.retry(appId);
                } else {
                    downloadRetryListener.fail(appId);
                }
                
                super.handleMessage(msg);

            }
        };
    }

}
