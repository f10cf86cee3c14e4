/*
 * Stand-in for the sign-in library's dialog helper, which can't be had here: one progress dialog
 * at a time and a two-button confirm dialog.
 */
package com.nhn.android.login.ui.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 로그인 라이브러리 대화상자.
 */
public class NLoginTabletDialog {

    private static ProgressDialog progressDialog = null;

    /**
     * Shows a progress dialog with the message, in place of any shown before. A cancel listener
     * makes it cancelable.
     */
    public static synchronized void showProgressDlg(Context context, int msgResId,
            DialogInterface.OnCancelListener cancelListener) {
        hideProgressDlg();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msgResId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        try {
            dialog.show();
            progressDialog = dialog;
        } catch (Exception e) {
            progressDialog = null;
        }
    }

    /**
     * Closes the progress dialog; from another thread the close is posted to the main thread.
     */
    public static synchronized void hideProgressDlg() {
        final ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog == null) {
            return;
        }
        Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // the window is already gone
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismiss.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismiss);
        }
    }

    /**
     * A dialog with the message, an OK button with the given text and listener, and a cancel
     * button that closes it.
     */
    public static void showConfirmDlgNoTitle2Btn(Context context, int msgResId, int okTextResId,
            DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(msgResId)
                .setPositiveButton(okTextResId, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
