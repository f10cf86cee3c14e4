/*
 * Background task that reports download status to the status API, one registration per app. With
 * isUpdate set, an app counts as an update download if it is recorded locally as purchased, and as
 * a replace download otherwise. Without isUpdate, each app is first recorded as purchased and then
 * reported as downloaded.
 */
package com.nhn.android.nstore.naverappcenter;

import android.app.Activity;
import android.os.AsyncTask;

import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;

import java.util.List;

class CallApiPurchase extends AsyncTask<List<AppKey>, Void, Void> {

    private Activity activity;
    private boolean isUpdate;

    public CallApiPurchase(Activity activity, boolean isUpdate) {
        super();
        this.activity = activity;
        this.isUpdate = isUpdate;
    }

    @Override
    protected Void doInBackground(List<AppKey>... params) {
        List<AppKey> appKeyList = params[0];
        // A null list makes the task do nothing.
        if (appKeyList != null) {
            callApiPurchaseList(appKeyList);
        }

        return null;
    }

    private void callApiPurchaseList(List<AppKey> appKeyList) {
        // Any exception ends the whole loop, so apps after the failing one are not reported.
        try {
            for (AppKey appKey : appKeyList) {
                PackageInstallStatus status;
                if (isUpdate) {
                    if (NStoreBaseDataConnector.isPurchasedApp(appKey.mOriginalProductId)) {
                        status = PackageInstallStatus.STATUS_UPDATE_DOWNLOAD;
                    } else {
                        status = PackageInstallStatus.STATUS_REPLACE_DOWNLOAD;
                    }
                } else {
                    status = PackageInstallStatus.STATUS_DOWNLOADED;
                    NStoreBaseDataConnector.updateIsPurchasedApp(appKey.mOriginalProductId, true);
                }

                AppStatusApiBO.getInstance().registerStatus(activity.getApplicationContext(), status, appKey);
            }
        } catch (Exception e) {
            // Errors are ignored.
        }
    }

}
