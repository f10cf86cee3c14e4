/*
 * Turns download and install broadcasts, keyed by the app id in the downloadKey extra, into stored
 * install states, notifications, status reports and local follow-up broadcasts. onReceive resolves
 * the id to an AppKey and a title, then branches on the action; both download branches end by
 * rebroadcasting a matching _AFTER action through AppstoreLocalBroadcastManager. The
 * install-pending and installing events arm a three-minute alarm that broadcasts an
 * ACTION_INSTALL_FAIL intent for the same id, and the install-complete branch cancels it, so an
 * install that never reports back reaches the failure branch. The app id must parse as an int,
 * since it also serves as the notification id and the alarm request code.
 */
package com.nhn.android.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.SpecialUpdateUtil;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.system.AppstoreInstaller;

public abstract class AbstractIDownloadIstallStateBroadcastReceiver extends
		BroadcastReceiver {

	private static String TAG = "appstore/AbstractIDownloadIstallStateBroadcastReceiver";

	// 설치 화면이 팝업 된 후 3분 이내에 이벤트 들어오지 않으면 설치 실패로 간주하기 위해 알람을 건다.
	// 이벤트가 와도 다시 알람을 걸어 준다.
	public void onReceive(Context context, Intent intent) {

		// The action is read before the id check but only used after it; an empty id, or one with
		// no AppKey, stops processing with no state change.
		String action = intent.getAction();
		String appId = intent
				.getStringExtra("downloadKey");

		if (TextUtils.isEmpty(appId)) {
			NLogger.e(TAG, "productId가 비어 있습니다.");
			return;
		}

        // Ids with no stored AppKey are dropped without a log entry, unlike empty ids.
        AppKey appKey = AppKey.selectAppKeyByAppId(appId);
        if (appKey == null) {
            return;
        }

        String title = StorePackageManager.getInstance().getTitleByKey(appKey);

		if (action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED")) {
			NLogger.v(TAG, "DownloadService.ACTION_DOWNLOAD_COMPLETED");
			String filepath = intent
					.getStringExtra("downloadPath");
			boolean isbackground = intent
					.getBooleanExtra("isbackground",
							false);

			// Background downloads finish without a completion notification; the stored state, the
			// status report and the follow-up broadcast below still run.
			if (!isbackground) {
				NStoreNotificationManager.notificationDownloadComplete(
						context, appId, title, Integer.valueOf(appId), filepath);
			}

			// 4: 다운로드 완료
            StorePackageManager.getInstance().setPkgInstallStatus(appKey, 4);
			// The report depends on whether the package is already on the device. Not installed
			// gives a plain completion, or a reinstall completion when SpecialUpdateUtil returns a
			// coupack list. Installed gives the Wi-Fi completion for background downloads first,
			// then an update completion for purchased apps, else a replace completion; for
			// example, an installed, purchased app downloaded in the background reports
			// STATUS_WIFI_DOWNLOAD_COMPLETED because the background test comes first.
			if (!AppCheckUtil.isInstalledPackage(appKey.mPkgName, context)) {
				String[] coupackNoList = SpecialUpdateUtil.getSpecialUpdateCoupackNoList(context, appKey.mPkgName);
				PackageInstallStatus installStatus;
				if (coupackNoList == null) {
					installStatus = PackageInstallStatus.STATUS_DOWNLOAD_COMPLETED;
				} else {
					installStatus = PackageInstallStatus.STATUS_REINSTALL_DOWNLOAD_COMPLETED;
				}
				AppStatusApiBO.getInstance().registerStatus(context, installStatus, appKey);
			} else {
				PackageInstallStatus installStatus;
				if (isbackground) {
					installStatus = PackageInstallStatus.STATUS_WIFI_DOWNLOAD_COMPLETED;
				} else if (NStoreBaseDataConnector.isPurchasedApp(appId)) {
					installStatus = PackageInstallStatus.STATUS_UPDATE_DOWNLOAD_COMPLETED;
				} else {
					installStatus = PackageInstallStatus.STATUS_REPLACE_DOWNLOAD_COMPLETED;
				}
				AppStatusApiBO.getInstance().registerStatus(context, installStatus, appKey);
			}

			// Listeners registered through AppstoreLocalBroadcastManager hear of the finished
			// download only after the stored status above has been set.
			Intent i = new Intent( "com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED_AFTER" );
			i.putExtra("downloadKey", appId);
			AppstoreLocalBroadcastManager.getInstance(context).sendBroadcast(i);
		} else if (action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED")) {

			// Missing extras default to -1; the response code only selects the toast below.
			int responseCode = intent.getIntExtra("responseCode", -1);
			int progress = intent.getIntExtra("progress", -1);

			NLogger.v(TAG, "DownloadService.ACTION_DOWNLOAD_FAILED, responseCode = " + responseCode);

			switch (responseCode) {
				// 저장공간 부족
				case 1004:
					// The toast uses the application context from AppContextHolder, not the
					// receiver's context.
					Toast.makeText(AppContextHolder.get(),
 							"저장공간이 부족합니다.\n충분한 공간을 확보한 뒤에 다시 시도해 주세요.",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}

			// The stored state is rebuilt from the partial file and the device rather than from
			// the failed transfer, and the download id is reset to -1 so no download stays tied to
			// the app.
			int pkgInstallStatus = getPkgInstallStatusWhenDownloadFail(context, appKey);
			StorePackageManager.getInstance().setPkgInstallStatus(appKey, pkgInstallStatus);
			StorePackageManager.getInstance().setDownloadId(appId, -1L);

			Intent i = new Intent( "com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED_AFTER" );
			i.putExtra("downloadKey", appId);

			AppstoreLocalBroadcastManager.getInstance(context).sendBroadcast(i);

		} else if (action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_INSTALL_START")) {
			NStoreNotificationManager.notificationInstallStart(context, Integer.valueOf(appId));
		} else if (action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_INSTALL_PENDING_START")) {
			NLogger.v(TAG , "DownloadItemManagerConst.ACTION_INSTALL_PENDING_START");
			String filepath = intent.getStringExtra("downloadPath");
			// Launches the installer on the downloaded file, then records the start time and arms
			// the timeout alarm, so an install that sends no further event ends in the failure
			// branch after three minutes.
			AppstoreInstaller.installDownloadManger(context, filepath);
			StorePackageManager.getInstance().setInstallStartTime(appKey);

			registerAlarm(context, appId);
		} else if (action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_INSTALLING")) {
			NLogger.v(TAG , "DownloadItemManagerConst.ACTION_INSTALLING");
			NStoreNotificationManager.notificationInstalling(context, title, Integer.valueOf(appId));
			// 6: 설치 중
            StorePackageManager.getInstance().setPkgInstallStatus(appKey, 6);
            StorePackageManager.getInstance().setInstallStartTime(appKey);

			// Re-arming builds a PendingIntent equal to the earlier one (same action, data and
			// request code), so AlarmManager replaces the pending alarm and the three-minute
			// window restarts from now.
			registerAlarm(context, appId);
		} else if (action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE")) {
			NLogger.d(TAG , "DownloadItemManagerConst.ACTION_INSTALL_COMPLETE");

			// The downloaded file is deleted first, then the alarm is cancelled and the state is
			// set to installed.
			DownloadFileUtils.removeFileIfExist(appKey);

			// 설치 완료 이벤트가 들어오면 설치 실패 알람을 취소한다.
			unregisterAlarm(context, Integer.valueOf(appId));

			NStoreNotificationManager.notificationInstallComplete(context, title, appKey.mPkgName, Integer.valueOf(appId));

			StorePackageManager.getInstance().setDownloadId(appId, -1L);
			// 1: 설치 완료
			StorePackageManager.getInstance().setPkgInstallStatus(appKey, 1);
		} else if (action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_INSTALL_FAIL")) {
			DownloadFileUtils.removeFileIfExist(appKey);

			// Unlike the other branches, which reset the download id to -1, a failed install
			// stores 0.
			StorePackageManager.getInstance().setDownloadId(appId, 0L);
			// An updatable app gets 7 even if it is present; otherwise a package that
			// PackageManager still finds gets 1, and a missing one gets 0.
			boolean isUpdateApp = StorePackageManager.getInstance().isPkgUpdatable(appKey);
			// 7: 업데이트 가능, 1: 설치 완료, 0: 미설치
			StorePackageManager.getInstance().setPkgInstallStatus(
                    appKey,
					isUpdateApp == true ? 7 : (checkingInstall(context, appKey) ? 1 : 0));

			// The failure notification appears only when the package is absent; if it is present,
			// the app's notification is just cleared.
			if (!checkingInstall(context, appKey)) {
				NStoreNotificationManager.notificationInstallFail(context, title, Integer.valueOf(appId));
			} else {
				NStoreNotificationManager.notificationCancel(context, Integer.valueOf(appId));
			}

			// The shared timer held by StorePackageManager is cancelled only when one exists.
			if (StorePackageManager.getInstance().getTimer() != null) {
				StorePackageManager.getInstance().getTimer().cancel();
			}
		} else {
			NLogger.e(TAG, "알수 없는 action 값입니다. : " + action);
		}
	}

    /**
     * Derives the state to store after a failed download, checked in order: progress 1 to 99 gives
     * 10, a complete partial file (100) gives 4, an installed package gives 7 when updatable or 1
     * otherwise, and anything else gives 0. For example, progress 45 yields 10, while progress 0
     * with the app not installed yields 0.
     */
    private int getPkgInstallStatusWhenDownloadFail(Context context, AppKey appKey)
    {
        int installStatus;
        int downloadProgress = DownloadFileUtils.getPartialDownloadProgress(appKey.mOriginalProductId);
        if (downloadProgress > 0 && downloadProgress < 100) {
            installStatus = 10;
        } else if (downloadProgress == 100) {
            installStatus = 4;
        } else if (StorePackageManager.getInstance().isPkgInstalled(context, appKey.mPkgName)) {
            if (StorePackageManager.getInstance().isPkgUpdatable(appKey)) {
                installStatus = 7;
            } else {
                installStatus = 1;
            }
        } else {
            installStatus = 0;
        }
        return installStatus;
    }

	// 패키지가 기기에 설치되어 있는지 확인한다.
	private static boolean checkingInstall(Context context, AppKey appKey) {
		PackageManager pm = null;
        if (appKey != null) {
            pm = context.getPackageManager();
            String packageName = appKey.getPkgName();
            try {
                pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
		return false;
	}

	/**
	 * Three minutes in milliseconds: 3 * 60 * 1000 = 180000.
	 */
	static final long INSTALL_POP_UP_TIME_OUT = 3 * 60 * 1000;

	// 3분이 지나면 설치 실패로 간주하기 위해 알람을 건다.
	public static void registerAlarm(Context context, String productId) {
		// REGISTER THE ALARM
		// 아이디만으로 각 알람을 구분할 수 있도록 인텐트에 데이터를 셋팅한다.
		Intent i = new Intent("com.nhn.android.nstore.ACTION_INSTALL_FAIL");
		// Extras take no part in PendingIntent matching, so the id must appear in the data and the
		// request code to keep alarms for different apps from replacing each other.
		i.setData(Uri.parse("insreg://alarm/" + productId));
		i.putExtra("downloadKey", productId);
		// Integer.valueOf throws NumberFormatException for a non-numeric id; FLAG_ONE_SHOT lets
		// this PendingIntent be sent only once.
		PendingIntent sender = PendingIntent.getBroadcast(context, Integer.valueOf(productId), i,
				PendingIntent.FLAG_ONE_SHOT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long timeoutTIme = SystemClock.elapsedRealtime() + INSTALL_POP_UP_TIME_OUT;
		// ELAPSED_REALTIME counts from boot, including sleep, but does not wake the device, so the
		// timeout broadcast can arrive late if the device is asleep when it falls due.
		am.set(AlarmManager.ELAPSED_REALTIME, timeoutTIme, sender);
	}

	// 설치 완료 등의 인텐트가 들어오면 알람을 취소해야 하기 때문에 알람 취소 메소드를 제공
	public static void unregisterAlarm(Context context, int appId) {
		Intent i = new Intent("com.nhn.android.nstore.ACTION_INSTALL_FAIL");
		i.setData(Uri.parse("insreg://alarm/" + appId));
		i.putExtra("downloadKey", appId);
		// The extra's type does not matter here because extras are ignored in matching; the
		// action, data URI and request code must equal those built in registerAlarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, appId, i, PendingIntent.FLAG_ONE_SHOT);

		// 등록할 때와 같은 인텐트로 PendingIntent를 만들어 알람을 취소한다.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

}
