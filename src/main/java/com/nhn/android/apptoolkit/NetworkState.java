package com.nhn.android.apptoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.NetworkUtil;

/**
 * 네트워크 연결 확인. 연결되어 있지 않으면 다시 시도할지 묻는 창을 띄우고 그 결과를 RetryListener 로 알린다.
 */
public class NetworkState
{
	public interface RetryListener
	{
		/**
		 * @param available true when the user retried and the network was then available
		 */
		void onResult(boolean available);
	}

	private NetworkState()
	{
	}

	/**
	 * Returns true when the network is available now; the listener is then not called. Otherwise,
	 * with showDialog, a dialog asks to try again: confirming checks again, and shows the dialog
	 * once more while still offline; cancelling reports false.
	 */
	public static boolean checkConnectivity(final Activity activity, final boolean showDialog, final RetryListener listener)
	{
		if (NetworkUtil.isOnline()) {
			return true;
		}

		if (showDialog) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					showRetryDialog(activity, listener);
				}
			});
		} else {
			listener.onResult(false);
		}
		return false;
	}

	private static void showRetryDialog(final Activity activity, final RetryListener listener)
	{
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setMessage(R.string.nw_fail_dialog_message)
			.setCancelable(false)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					if (checkConnectivity(activity, true, listener)) {
						listener.onResult(true);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					listener.onResult(false);
				}
			})
			.show();
	}
}
