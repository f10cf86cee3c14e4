/*
 * Checks a notice service for the newest app-store build and, when that build is newer than the
 * running one, downloads the app-store APK or reuses a copy saved earlier. requestAppstoreUpdate
 * resets and configures the shared NaverNoticeManager, registers a completion listener and sends
 * the request. The listener parses the reported version, calls appStoreDownload when it is higher,
 * and then stops the scheduler service. appStoreDownload compares the server version with any APK
 * already stored in the external temporary folder. It then deletes and re-downloads the file,
 * posts an install notification, or does nothing.
 */
package com.nhn.android.alarm.scheduler.dao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nhn.android.alarm.scheduler.SchedulerService;
import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.update.AppStoreAppUpdateBO;
import com.nhn.android.download.DownloadRequestInterface;
import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;

public class SchedulingAppstoreAppWrapper {
    /**
     * File name of the cached APK inside the external temporary folder, so each download
     * overwrites the same file.
     */
    public static final String APPSTORE_APK_NAME = "AppStore.apk";

    static SchedulingAppstoreAppWrapper mInstance;

    /**
     * Lazily creates one shared instance on first use.
     */
    public static SchedulingAppstoreAppWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SchedulingAppstoreAppWrapper();
        }
        return mInstance;
    }

    public void requestAppstoreUpdate(final Context context, final DownloadRequestInterface download, final SchedulerService.ServiceHandler
            serviceHandler) {
        try {
            // Finishes the shared notice manager before init below configures it again for this
            // request.
            NaverNoticeManager.getInstance().finish();

            NaverNoticeManager naverNoticeManager = NaverNoticeManager.getInstance();
            // Normal mode uses type 0 with API id "appstore", and test mode switches to type 2
            // with "notice".
            int setType = 0;
            String setApiId = "appstore";
            if (AppstoreAppConfig.getInstance().isTestMode()) {
                setType = 2;
                setApiId = "notice";
            }
            naverNoticeManager.init(setType, setApiId, getNClicksUserAgent(), getNClicksReferer());

            naverNoticeManager.setApiCompleteListener(new NaverNoticeManager.NaverNoticeAPIComplete() {
                @Override public void onApiComplete(NaverNoticeData data) {
                    if (data != null) {
                        try {
                            // The version arrives as a string. For example, "250" against a
                            // running build 240 triggers a download of 250. A non-numeric value
                            // throws and is ignored, so no download happens, but the service is
                            // still stopped below.
                            int version = Integer.parseInt(data.getUpdateVersion());
                            if (AppBuild.getInstance().getVersionCode() < version) appStoreDownload(context, download,
                                                                                                    version);
                        }
                        catch (NumberFormatException e) {
                        }
                    }

                    // Runs after the response is handled, whether or not a download was started.
                    if (serviceHandler != null) serviceHandler.stopService();
                }
            });

            naverNoticeManager.requestNaverNotice(context);
        }
        catch (Exception exception) {
            // An exception while setting up the request also ends the scheduled run, since the
            // listener would never fire.
            if (serviceHandler != null) serviceHandler.stopService();
        }
    }

    /**
     * Produces a string such as "notice/1.2.0 (android <release>; <model>", built from the OS
     * release and the device model.
     */
    private String getNClicksUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append("notice/1.2.0");
        sb.append(" (android");
        sb.append(' ').append(Build.VERSION.RELEASE);
        sb.append(';').append(' ').append(Build.MODEL);
        return sb.toString();
    }

    private String getNClicksReferer() {
        return "client://notice";
    }

    /**
     * Decides among re-downloading, notifying or skipping by comparing the server version code
     * with the cached APK's code, or with the running build when no APK is cached.
     */
    private void appStoreDownload(Context context, DownloadRequestInterface dwmgr, int serverApkFileVersionCode) {

        try {
            File apkFile = UICommonProfile.getInstance().getExternalTemporarisFolder(context);
            // Without an external temporary folder there is nowhere to store the APK, so nothing
            // is done.
            if (apkFile == null) {
                return;
            }

            String filepath = UICommonProfile.getInstance().getExternalTemporarisFolder(context).getPath() + "/"
                    + APPSTORE_APK_NAME;

            File apkFileObj = new File(filepath);

            if (apkFileObj.exists()) {
                // Reads the version code from the saved archive itself rather than from any
                // installed package.
                PackageInfo pInfo = context.getPackageManager().getPackageArchiveInfo(filepath,
                                                                                      PackageManager
                                                                                              .GET_META_DATA);
                if (pInfo != null) {

                    int apkFileVersionCode = pInfo.versionCode;

                    // A cached APK older than the server build is replaced. For example, with
                    // server 250 and cached 240, the file is deleted and the download starts only
                    // if the delete succeeded. A cached build newer than the server's falls
                    // through and nothing happens.
                    if (serverApkFileVersionCode > apkFileVersionCode) {
                        boolean res = apkFileObj.delete();

                        if (res) {
                            AppStoreAppUpdateBO.getInstance()
                                               .updateAppstoreDownload(AppContextHolder.get(), dwmgr,
                                                                       serverApkFileVersionCode);
                        }
                    }
                    else if (serverApkFileVersionCode == apkFileVersionCode) {
                        // The cached APK already matches the server version, so only a
                        // notification is posted instead of downloading again.
                        NStoreNotificationManager.notificationAppstoreUpdate(context);
                    }
                }
                else {
                    // The archive could not be parsed, so it is treated as unusable, deleted and
                    // downloaded again, but only if the delete succeeded.
                    boolean res = apkFileObj.delete();

                    if (res) {
                        AppStoreAppUpdateBO.getInstance()
                                           .updateAppstoreDownload(AppContextHolder.get(), dwmgr,
                                                                   serverApkFileVersionCode);
                    }
                }
            }
            else {
                // No cached file exists, so the server version is compared with the running build
                // before starting a fresh download.
                if (serverApkFileVersionCode > AppBuild.getInstance().getVersionCode()) {
                    AppStoreAppUpdateBO.getInstance()
                                       .updateAppstoreDownload(AppContextHolder.get(), dwmgr,
                                                               serverApkFileVersionCode);
                }
            }
        }
        catch (Exception e) {
        }
    }
}
