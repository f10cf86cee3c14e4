/*
 * Handles the system storage-low and storage-ok broadcasts. Low storage sets the auto-install
 * low-memory flag, moves each installing app in status 6 to status 4, and cancels the notification
 * of every installing app. Storage-ok clears the flag. Exceptions raised inside the try block are
 * logged and do not propagate out of onReceive.
 */
package com.nhn.android.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.AutoInstallManager;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.AppInfo;

import java.util.List;

public class DeviceStorageReceiver extends BroadcastReceiver {

    private static final String TAG = "appstore/DeviceStorageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        NLogger.i(TAG, intent.getAction());

        String action = intent.getAction();
        try {
            if (TextUtils.equals(action, Intent.ACTION_DEVICE_STORAGE_LOW)) {
                // 메모리 부족 event
                AutoInstallManager.getInstance().setLowMemory(true);

                List<AppInfo> appInfoList = StorePackageManager.getInstance().getInstallingAppInfoList();

                for(AppInfo app : appInfoList) {
                    if(app != null) {
                        String appId = app.get("originalProductId");
                        // Only apps in status 6 change status, but the notification below is
                        // cancelled whatever the status.
                        if(app.getInt("installStatus") == 6) {
                            StorePackageManager.getInstance().setPkgInstallStatus(appId, 4);
                        }

                        // Integer.valueOf parses the product id as the notification id. A
                        // non-numeric or null id throws, and the catch then logs it and ends the
                        // loop for the apps still left.
                        NStoreNotificationManager.notificationCancel(context, Integer.valueOf(appId));
                    }
                }

            } else if (TextUtils.equals(action, Intent.ACTION_DEVICE_STORAGE_OK)) {
                AutoInstallManager.getInstance().setLowMemory(false);
            }
        } catch (Exception e) {
            NLogger.e(TAG, e.getMessage(), e);
        }
    }

}
