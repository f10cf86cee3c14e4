/*
 * Runs the store app's update of itself. It shows a blocking progress dialog, then either installs
 * an already downloaded AppStore.apk from the temp folder whose version matches, or queues a
 * download and waits for the completion or failure broadcast. The foreground path
 * (updateAppstoreApp) installs on success or offers a retry dialog. The background path
 * (updateAppstoreDownload) posts a notification on success and deletes the file on failure. The
 * singleton holds the progress dialog that these steps share.
 */
package com.nhn.android.appstore.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.android.appstore.common.api.DefaultConstant;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.download.AppstoreLocalBroadcastManager;
import com.nhn.android.download.DownloadRequestInterface;
import com.nhn.android.download.DownloadRequestSelector;
import com.nhn.android.download.PrepareCallback;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.search.ui.UICommonProfile;
import com.nhn.android.system.AppstoreInstaller;

import java.io.File;

public class AppStoreAppUpdateBO {
    private static final String TAG = "appstore/AppStoreAppUpdateBO";
    /**
     * Created lazily by getInstance under the class lock, so all callers share one progress dialog
     * reference.
     */
    private static AppStoreAppUpdateBO instance = null;
    /**
     * At most one progress dialog is referenced at a time: showUpgradeProgress replaces it and
     * hideUpgradeProgress cancels and clears it.
     */
    private ProgressDialog mUpgradeProgressDialog = null;
    private Dialog selfUpgradeDialog = null;

    /**
     * Read once at class load from app config, with a built-in fallback host; getAppStroreURL uses
     * it.
     */
    private static String DOWNLOAD_CDN_HOST = AppstoreAppConfig.getInstance()
            .getValue("download-cdn-host", "http://download-cdn.example");

    public static AppStoreAppUpdateBO getInstance() {
        synchronized (AppStoreAppUpdateBO.class) {
            if (instance == null) {
                instance = new AppStoreAppUpdateBO();
            }
            return instance;
        }
    }

    public String getAppStroreURL(int versionCode) {
        // For example, host H and versionCode 120 give "H/apk/1_120/AppStore.apk".
        String downloadUrl = String.format("%s/apk/1_%d/AppStore.apk", DOWNLOAD_CDN_HOST, versionCode);

        NLogger.i(TAG, downloadUrl);
        return downloadUrl;
    }

    /**
     * The dialog is shown before the local APK check because that check hides it itself when it
     * installs the local file.
     */
    public void updateAppstoreApp(final Activity activity, int appVersionCode, final String nForceYN) {
        showUpgradeProgress(activity);

        // True only when a temp APK with exactly appVersionCode was handed to the installer; then
        // nothing is downloaded.
        boolean isDownloadStart = isPreAppStoreApkCheck(activity, appVersionCode);

        if (!isDownloadStart) {
            final DownloadRequestInterface download = DownloadRequestSelector.getInstance(activity.getApplication(),
                    false);

            // A positive progress for the store's key means a download is already running, so no
            // second item or receiver is added.
            if (download.getProgress(String.valueOf(DefaultConstant.APPSTORE_APP_ID)) > 0) {
                NLogger.e(TAG, "already downloading : updateClickListener");
                // The running download shows its own progress notification.
                hideUpgradeProgress();
                return;
            }

            // The item is queued and the receiver registered only once the download service
            // reports it is prepared (onStart).
            download.start(new PrepareCallback() {
                @Override
                public void onStop() {
                }

                @Override
                public void onStart() {
                    // The key is the store app id as a string, the same value the receiver
                    // compares against downloadKey.
                    download.add(String.valueOf(DefaultConstant.APPSTORE_APP_ID), "앱스토어 업데이트");
                    AppstoreLocalBroadcastManager.getInstance(activity).registerLocalReceiver(
                            getAppstoreAppUpdateReceiverForOldVersion(activity, nForceYN, false),
                            getAppstoreAppUpdateDownloadReceiverFileter());
                }
            });
        }

        // Sent after both a local install and a queued download, but not when an existing download
        // made the method return early.
        NClicks.send("upd.update");
    }

    /**
     * Unlike updateAppstoreApp there is no dialog and no temp APK check. The receiver gets a null
     * activity and isBackground true, so it never touches an activity and uses the application
     * context from AppContextHolder.
     */
    public void updateAppstoreDownload(final Context context, final DownloadRequestInterface download,
            int appVersionCode) {
        download.start(new PrepareCallback() {
            @Override
            public void onStop() {
            }

            @Override
            public void onStart() {
                download.add(String.valueOf(DefaultConstant.APPSTORE_APP_ID), "앱스토어 업데이트");
                AppstoreLocalBroadcastManager.getInstance(AppContextHolder.get()).registerLocalReceiver(
                        getAppstoreAppUpdateReceiverForOldVersion(null, "N", true),
                        getAppstoreAppUpdateDownloadReceiverFileter());
            }
        });
    }

    /**
     * 업데이트 리시버 필터
     */
    private IntentFilter getAppstoreAppUpdateDownloadReceiverFileter() {
        // Both outcomes arrive at one receiver, which must still filter by downloadKey because
        // other downloads send the same actions.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED");
        filter.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED");
        return filter;
    }

    /**
     * 이전버전에서의 업데이트, 강제 업데이트를 위한 리시버
     */
    private BroadcastReceiver getAppstoreAppUpdateReceiverForOldVersion(final Activity activity,
            final String nForceYN, final boolean isBackground) {
        // Each receiver acts on one matching broadcast and then unregisters itself, so a retry
        // registers a fresh one without stacking.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Downloads of other apps end with the same actions; only the store's own one counts.
                if (!String.valueOf(DefaultConstant.APPSTORE_APP_ID).equals(intent.getStringExtra("downloadKey"))) {
                    return;
                }
                if (isBackground == false) {
                    // Dialog and registration are cleared before acting, so a retry from the
                    // failure dialog starts from a clean state.
                    hideUpgradeProgress();
                    AppstoreLocalBroadcastManager.getInstance(activity).unRegisterLocalReceiver(this);
                    final String action = intent.getAction();

                    if (action != null && action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED")) {
                        final String filepath = intent.getStringExtra("downloadPath");
                        // The downloadPath extra names the finished APK passed to the installer.
                        AppstoreInstaller.installWhenUpdateSuccess(context, filepath);
                    } else if (action != null && action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED")) {
                        // The failure dialog is built on the receiver's context and ends or
                        // restarts the activity's flow.
                        retryAlertWhenUpdateFail(context, activity, nForceYN);
                    }
                } else {
                    // Unregistered through the same AppContextHolder context it was registered
                    // with in updateAppstoreDownload.
                    AppstoreLocalBroadcastManager.getInstance(AppContextHolder.get()).unRegisterLocalReceiver(this);
                    final String action = intent.getAction();
                    if (action != null && action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED")) {
                        // On failure the file at downloadPath, when the extra is present and the
                        // file exists, is removed.
                        final String filepath = intent.getStringExtra("downloadPath");
                        if (filepath != null) {
                            final File apkFile = new File(filepath);
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                        }
                    } else if (action != null && action.equalsIgnoreCase("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED")) {
                        // On success the background path only posts a notification instead of
                        // calling the installer.
                        NStoreNotificationManager.notificationAppstoreUpdate(context);
                    }

                }
            }
        };

        return receiver;
    }

    /**
     * 앱스토어 업데이트 실패 시 띄워주는 다이얼로그
     */
    private void retryAlertWhenUpdateFail(Context context, final Activity activity, final String nForceYN) {
        // Back (cancel) and "later" both finish the activity. Retry re-runs updateAppstoreApp with
        // the running build's version code and the same nForceYN.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("네이버 앱스토어 업데이트");
        dialog.setMessage("다운로드 중 오류가 발생하였습니다.");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setPositiveButton("재시도", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                updateAppstoreApp(activity, AppBuild.getInstance().getVersionCode(), nForceYN);
            }
        });
        dialog.setNegativeButton("나중에", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        // Showing can throw, for example when the activity is no longer running. The exception is
        // dropped so the receiver callback does not fail.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    public void hideSelfUpgradeDialog() {
        if (selfUpgradeDialog != null && selfUpgradeDialog.isShowing()) {
            selfUpgradeDialog.dismiss();
        }
    }

    /**
     * Cancels any earlier dialog first so the field never loses track of one. The four-argument
     * show makes an indeterminate dialog that the user cannot cancel.
     */
    public void showUpgradeProgress(final Activity activity) {
        if (mUpgradeProgressDialog != null) {
            mUpgradeProgressDialog.cancel();
            mUpgradeProgressDialog = null;
        }
        mUpgradeProgressDialog = ProgressDialog.show(activity, "", "다운로드 중...", true);
    }

    /**
     * Does nothing when no dialog is held, so it can be called from several paths.
     */
    private void hideUpgradeProgress() {
        if (mUpgradeProgressDialog != null) {
            mUpgradeProgressDialog.cancel();
            mUpgradeProgressDialog = null;
        }
    }

    /**
     * Cases: no file gives false. A file older than updateVersionCode is deleted and gives false,
     * so a download follows. An equal version is installed and gives true. A newer or unreadable
     * file is kept and gives false. For example, update 120 with file 118 deletes it, and file 120
     * installs it.
     */
    private boolean isPreAppStoreApkCheck(Context context, int updateVersionCode) {

        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();

            String filePath = UICommonProfile.getInstance().getExternalTemporarisFolder(context).getPath()
                    + "/AppStore.apk";

            File appstoreFile = new File(filePath);

            if (appstoreFile != null && appstoreFile.exists()) {

                // getPackageArchiveInfo parses the APK without installing it and returns null when
                // the file is not a readable package.
                PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_META_DATA);
                if (info != null) {
                    int apkFileVersionCode = info.versionCode;

                    if (updateVersionCode > apkFileVersionCode) {
                        appstoreFile.delete();
                    } else if (updateVersionCode == apkFileVersionCode) {

                        hideUpgradeProgress();
                        AppstoreInstaller.installWhenUpdateSuccess(context, filePath);
                        result = true;
                    }
                }

            } else if (appstoreFile != null) {
                appstoreFile.delete();
            }
        } catch (Exception e) {

        }

        return result;

    }

}
