/*
 * Decides whether a download needs the user's confirmation first. When offline, it shows a
 * network-error alert. A file above the limit on a connection other than Wi-Fi gets a
 * confirm/cancel dialog. Anything else calls the listener's bypass at once. The dialog's buttons
 * route to the listener's positive and negative, and cancelling the dialog also reports negative.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.NetworkUtil;
import com.nhn.android.support.AlertDialogUtils;

public class DownloadFileSizeCheckDialog {
	/**
	 * 52428800 bytes is 50 × 1024 × 1024, that is 50 MiB.
	 */
	public static long LARGE_FILE_SIZE = 52428800L; //APP File Size Buffer
	/**
	 * 파일 다운로드 시에 3g 이상의 망에서 50M(네이버 메인)이상의 파일 다운로드 시에 Dialog를 띄워주는 Check Dialog
	 */
	public static void showDownloadSizeCheckDialog(final Activity activity, final long limitFileSize, final long fileSize, final DialogListener dialogListener) {
		// Delegates with no listener for the offline alert.
		showDownloadSizeCheckDialog(activity, limitFileSize, fileSize, dialogListener, null);
	}
	
	/**
	 * 파일 다운로드 시에 3g 이상의 망에서 50M(네이버 메인)이상의 파일 다운로드 시에 Dialog를 띄워주는 Check Dialog
	 */
	public static void showDownloadSizeCheckDialog(final Activity activity, final long limitFileSize, final long fileSize, final DialogListener dialogListener, final AlertDialogUtils.AlertDialogListener networkOffLineDialogListener) {
		// Always null when passed on, so showDialog builds a new dialog on every call.
		AlertDialog mDownloadSizeCheckDialog = null;
		
		if(NetworkUtil.isOnline()) {
			// The comparison is strict. With a 52428800-byte limit, a file of exactly that size
			// bypasses, and one byte more shows the dialog when not on Wi-Fi.
			if(fileSize > limitFileSize && !NetworkUtil.isWifiConnected()) {
				showDialog(activity, mDownloadSizeCheckDialog, dialogListener);
			} else {
				dialogListener.bypass();
			}
		} else {
			AlertDialogUtils.alert(activity, R.string.dialog_network_error, "확인", null, networkOffLineDialogListener);
		}
	}
	
	/**
	 * Creates the dialog only when the one passed in is null, shows it unless it is already
	 * showing, and returns it. An exception from show is printed, and the dialog is still
	 * returned.
	 */
	private static AlertDialog showDialog(final Activity activity, AlertDialog mDownloadSizeCheckDialog, final DialogListener dialogListener) {
		if(mDownloadSizeCheckDialog == null){
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
	        dialog.setTitle("확인");
	        dialog.setMessage(R.string.download_file_size_check_message);
	        dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogListener.positive();
				}
			});
	        dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) {
	        		dialogListener.negative();
	        	}
	        });
	        // Cancelling the dialog, for example with the back key, also reports negative, so the
	        // listener hears a decision whether a button was pressed or not.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	@Override
	        	public void onCancel(DialogInterface dialog) {
	        		dialogListener.negative();
	        	}
	        });
	        
	        mDownloadSizeCheckDialog = dialog.create();
        }
        try {
        	if(!mDownloadSizeCheckDialog.isShowing()) {
        		mDownloadSizeCheckDialog.show();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return mDownloadSizeCheckDialog;
	}
}
