/*
 * Base for retry handlers: holds the host Activity, log tag, listener, a retry counter and a pause
 * flag, and builds the actual Handler through makeDownloadRetryHandler from its constructors.
 * Because that call happens during base construction, subclass field initializers have not yet run
 * when the Handler is made. Dialog and all-download state live on the Activity: the helpers
 * delegate to it when it implements DownloadRetryDialogCheckInterface, and otherwise return null
 * or false or do nothing. Callers post messages carrying an app id to the Handler from
 * getDownloadRetryHandler, and toggle pausing with notiOnPause and notiOnResume.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.nhn.android.log.NLogger;

public abstract class DownloadRetryHandler {
    Activity activity;
    String tag;
    Handler downloadRetryHandler;
    /**
     * Advanced by subclass handlers on each message they act on; nothing in this class resets it.
     */
    int downloadRetryCount = 0;
    DownloadRetryListener downloadRetryListener;

    boolean onPause;
    Fragment fragment;

    public DownloadRetryHandler(Activity activity, String logTag,
            DownloadRetryListener downloadRetryListener) {
        if (activity == null) {
            NLogger.i(logTag, "retryDefaultHandler's activity is null");
        }
        this.activity = activity;
        tag = logTag;
        this.downloadRetryListener = downloadRetryListener;

        // Virtual call from a constructor: the subclass override runs before the subclass
        // constructor body.
        makeDownloadRetryHandler();
    }

    public DownloadRetryHandler(Fragment fragment, String logTag,
            DownloadRetryListener downloadRetryListener) {
        if (fragment == null) {
            NLogger.i(logTag, "retryDefaultHandler's fragment is null");
        }

        this.fragment = fragment;
        // Read once here; if the fragment is not yet attached, getActivity returns null, and the
        // dialog helpers then report no dialog and no all-download mode.
        this.activity = fragment != null ? fragment.getActivity() : null;
        tag = logTag;
        this.downloadRetryListener = downloadRetryListener;

        makeDownloadRetryHandler();
    }


    public Handler getDownloadRetryHandler() {
        return downloadRetryHandler;
    }

    public abstract void makeDownloadRetryHandler();

    /**
     * 다운로드 리스너
     */
    public interface DownloadRetryListener {
        public void retry(String appId);

        public void fail(String appId);
    }

    /**
     * paused 상태 설정
     */
    public void notiOnPause() {
        onPause = true;
    }

    /**
     * paused 상태 해제
     */
    public void notiOnResume() {
        onPause = false;
    }

    /**
     * paused 상태 정보
     */
    public boolean isPaused() {
        return onPause;
    }


    /**
     * 보여주고 있는 다이얼로그가 있는지 여부 체크
     */
    public boolean isDownloadDialogShowing() {
        // False when there is no Activity or it does not implement the check interface, since
        // getDownloadDialog then returns null.
        return getDownloadDialog() != null && getDownloadDialog().isShowing();
    }


    /**
     * 다운로드 다이얼로그가 모두다운로드 인지 아닌지.
     */
    public boolean isAllDownload() {
        if (activity != null) {
            if (activity instanceof DownloadRetryDialogCheckInterface) {
                DownloadRetryDialogCheckInterface downloadRetyActivity = (DownloadRetryDialogCheckInterface) activity;
                boolean allDownload = downloadRetyActivity.isAllDownload();
                NLogger.i(tag, "allDownload is " + allDownload);
                // The logged value and the returned value come from two separate calls.
                return downloadRetyActivity.isAllDownload();
            } else {
                NLogger.i(tag, "activity is not instance DownloadRetryDialogCheckInterface");
            }
        }

        return false;
    }


    /**
     * 다운로드 dialog 얻기
     */
    AlertDialog getDownloadDialog() {
        if (activity != null) {
            if (activity instanceof DownloadRetryDialogCheckInterface) {
                NLogger.i(tag, "get downloadDialog");
                DownloadRetryDialogCheckInterface downloadRetyActivity = (DownloadRetryDialogCheckInterface) activity;
                // 내부 다이얼로그 반환
                return downloadRetyActivity.getAlertDialog();
            } else {
                NLogger.i(tag, "activity is not instance DownloadRetryDialogCheckInterface");
            }
        }
        return null;
    }

    /**
     * 다운로드 dialog 설정
     * @param downloadDialog
     */
    void setDownloadDialog(AlertDialog downloadDialog) {
        // Without an implementing Activity the dialog is not recorded anywhere, so
        // isDownloadDialogShowing never blocks messages.
        if (activity != null) {
            if (activity instanceof DownloadRetryDialogCheckInterface) {
                NLogger.i(tag, "set downloadDialog");
                DownloadRetryDialogCheckInterface downloadRetyActivity = (DownloadRetryDialogCheckInterface) activity;
                // 내부 다이얼로그 설정.
                downloadRetyActivity.setDownloadDialog(downloadDialog);
            } else {
                NLogger.i(tag, "activity is not instance DownloadRetryDialogCheckInterface");
            }
        }
    }

}
