/*
 * Lets a host Activity share its download dialog and all-download flag with retry handlers.
 */
package com.nhn.android.download;

import android.app.AlertDialog;

public interface DownloadRetryDialogCheckInterface {
    public AlertDialog getAlertDialog();

    public boolean isAllDownload();

    /**
     * 다운로드 다이얼로그 저장.
     */
    public void setDownloadDialog(AlertDialog alertDialog);
}
