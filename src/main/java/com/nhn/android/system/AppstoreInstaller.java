/*
 * Starts installation of an APK in one of three ways: directly, through a one-shot PendingIntent,
 * or from a notification tap. A separate helper opens non-APK downloads in a viewer. Each install
 * path builds an ACTION_VIEW intent typed application/vnd.android.package-archive from a file Uri
 * and pins it to the platform package installer activity by class name. The two direct-start paths
 * retry with the component cleared after an ActivityNotFoundException, so the system can resolve
 * any activity that accepts the intent.
 */
package com.nhn.android.system;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;

import java.io.File;

public class AppstoreInstaller {
    
    /**
     * 수동으로 설치하는 방법
     * @param context
     * @param filepath
     */
    public static void installWhenUpdateSuccess(Context context, String filepath) {
        // Nothing is started when the file does not exist.
        File apk = new File(filepath);
        if (apk.exists()) {
            Uri uri = Uri.fromFile(apk);
            Intent installActivity = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the context may not be an Activity.
            installActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                installActivity.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
            } catch (ActivityNotFoundException e) {
            } catch (Exception e) {
            }

            installActivity.setDataAndType(uri, "application/vnd.android.package-archive");
            try {
                context.startActivity(installActivity);
            } catch (ActivityNotFoundException e) {
                // The pinned installer class is absent on this device, so clearing the component
                // lets the system pick any handler for the APK type. A second failure propagates
                // to the caller.
                installActivity.setComponent(null);
                context.startActivity(installActivity);
            }
        }
    }
    
    /**
     * PendingIntent를 이용해 PackageInstaller로 패키지를 설치하는 방법
     * 
     * @param context
     * @param filepath
     */
    public static void installDownloadManger(Context context, String filepath) {
        Intent clicked = new Intent(Intent.ACTION_VIEW);
        
        File installapk = new File(filepath);

        try {
            clicked.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }

        clicked.setDataAndType(Uri.fromFile(installapk),
                "application/vnd.android.package-archive");
        // Uses request code 0 with FLAG_ONE_SHOT, so the PendingIntent can be sent once. send()
        // launches it right away, and a cancelled intent is silently ignored.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                clicked, PendingIntent.FLAG_ONE_SHOT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    public static void installInAppWebView(Activity activity, String url, String mimetype) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        
        viewIntent.setDataAndType(Uri.parse(url), mimetype);
        // A null mimetype counts as a non-APK type and goes to the viewer branch.
        if (mimetype != null && mimetype.indexOf("application/vnd.android.package-archive") >= 0) {
        } else {
            try {
                activity.startActivity(viewIntent);
            } catch (Throwable th) {
                th.printStackTrace();
                try {
                    // Retries after any failure. setData clears the MIME type set above, so the
                    // system matches an activity on the Uri alone.
                    viewIntent.setData(Uri.parse(url));
                    activity.startActivity(viewIntent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    
    public static void installAutoInstallManger(String filePath, Fragment mFragment, Activity currentActivity) {
        File installapk = new File(filePath);
        Uri result = Uri.fromFile(installapk);
        Intent clicked = new Intent(Intent.ACTION_VIEW);
        // Names this app as the installer package through EXTRA_INSTALLER_PACKAGE_NAME.
        clicked.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, AppContextHolder.get().getPackageName());
        clicked.setDataAndType(result, "application/vnd.android.package-archive");
        try {
            clicked.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
        // The fragment is used only while attached to its activity. Otherwise the given activity
        // starts the intent, and when both are unusable nothing happens.
        if (mFragment != null && mFragment.isAdded()) {
            try {
                mFragment.startActivity(clicked);
            } catch (ActivityNotFoundException e) {
                clicked.setComponent(null);
                mFragment.startActivity(clicked);
            }
        } else if (currentActivity != null) {
            try {
                currentActivity.startActivity(clicked);
            } catch (ActivityNotFoundException e) {
                clicked.setComponent(null);
                currentActivity.startActivity(clicked);
            }
        }
    }
    
    public static void installNotificationAppStore(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent installActivity = new Intent(Intent.ACTION_VIEW);
        installActivity.setAction(Intent.ACTION_VIEW);
        installActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Set the data for the activity to display
        installActivity.setData(Uri.parse("" + System.currentTimeMillis()));
        installActivity.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            installActivity
                    .setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }

        // FLAG_UPDATE_CURRENT with request code 0 reuses a matching existing PendingIntent and
        // refreshes its extras, so repeated calls do not pile up distinct intents.
        PendingIntent pi = PendingIntent.getActivity(context, 0, installActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The id, title, text and both icon resources are handed to NStoreNotificationManager
        // together with the PendingIntent built above and FLAG_AUTO_CANCEL.
        int n_id = 336;
        String title = "네이버 앱스토어 업데이트";
        String content_text = "클릭하면 바로 새 버전이 설치됩니다.";
        int smallIconRscId = R.drawable.notification;
        int largeIconRscId = R.drawable.large_notification;
        
        NStoreNotificationManager.notification(context, title, content_text, n_id, pi , Notification.FLAG_AUTO_CANCEL, smallIconRscId, largeIconRscId);
    }
}
