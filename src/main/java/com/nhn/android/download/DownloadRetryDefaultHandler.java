/*
 * Builds a retry Handler that turns a failure message into a dialog: the first message it acts on
 * offers a retry alert whose positive button calls the listener's retry, and later messages show a
 * plain failure alert. Each dialog is stored on the Activity through setDownloadDialog, so
 * isDownloadDialogShowing drops further messages while it is up. Messages are also dropped while
 * paused or in all-download mode.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.nhn.android.support.AlertDialogUtils;

/************************
 *
 *
 * Dialog를 쓰기 위한 핸들러
 *
 */
public class DownloadRetryDefaultHandler extends DownloadRetryHandler {

    /************************
     *
     * 생성자
     *
     * @param activity
     * @param logTag
     * @param downloadRetryListener
     *         넘어온 아이디에 대해서 이벤트처리를 해줌.
     */
    public DownloadRetryDefaultHandler(Activity activity, String logTag,
            DownloadRetryListener downloadRetryListener) {
        super(activity, logTag, downloadRetryListener);
    }


    /**
     * 프래그먼트 사용할 경우에 대한 처리.
     * 
     * @param fragment
     * @param logTag
     * @param downloadRetryListener
     */
    public DownloadRetryDefaultHandler(Fragment fragment, String logTag,
            DownloadRetryListener downloadRetryListener) {
        // For the Fragment form, the Activity is read from the fragment once, in the base
        // constructor.
        super(fragment, logTag, downloadRetryListener);
    }


    /************************
     *
     * 다운로드 재시도 핸들러.
     *
     *
     */
    @Override
    public void makeDownloadRetryHandler() {
        downloadRetryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (isPaused())
                    return;
                if (isAllDownload()) {
                    return;
                }

                if (isDownloadDialogShowing()) {
                    return;
                }

                // msg.obj must be the app id string; the anonymous listener below captures it.
                String appId = (String) msg.obj;

                AlertDialog downloadDialog = getDownloadDialog();
                // The count is advanced before the alert is built, so even if creating or showing
                // it throws, the next message takes the failure branch.
                if (downloadRetryCount++ <= 0) {
                    AlertDialog.Builder builder = AlertDialogUtils.showDownloadRetryAlertDialog(activity, new AlertDialogUtils.AlertDialogListener() {
                        @Override
                        public void positive(DialogInterface dialog, int which) {
                            if (downloadRetryListener != null) {
                                downloadRetryListener.retry(appId);
                            }
                        }

                        @Override
                        public void negative(DialogInterface dialog, int which) {

                        }
                    }, tag);

                    if (builder != null) {
                        AlertDialog alertDialog = null;

                        // Exceptions from create or show are swallowed; the dialog is then not
                        // stored, so it cannot block later messages.
                        try {
                            alertDialog = builder.create();
                            alertDialog.show();
                            setDownloadDialog(alertDialog);
                        } catch (Exception e) {
                        }

                    }

                } else {
                    downloadDialog = AlertDialogUtils.alert(activity, "다운로드에 실패하였습니다.");
                    setDownloadDialog(downloadDialog);
                }

                super.handleMessage(msg);

            }
        };
    }


}
