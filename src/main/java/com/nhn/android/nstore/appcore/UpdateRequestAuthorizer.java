/*
 * Specializes RequestAuthorizerHandler for the update list by forwarding its UI callbacks to a
 * MyAppsUpdateList fragment when one was supplied. Without such a fragment, those callbacks do
 * nothing. On an authorization failure it resets the product's install status and asks for a
 * refresh. The remaining methods wrap RequestAuthorizer queue and lifecycle calls with null
 * checks.
 */
package com.nhn.android.nstore.appcore;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.view.MyAppsUpdateList;

public class UpdateRequestAuthorizer extends RequestAuthorizerHandler {
    /**
     * Stays null when no fragment, or a fragment of another type, was given.
     */
    private MyAppsUpdateList mFragment;

    public UpdateRequestAuthorizer(Activity activity, Fragment fragment) {
        super(activity);
        if (fragment != null && fragment instanceof MyAppsUpdateList) {
            this.mFragment = (MyAppsUpdateList) fragment;
        }
    }

    public UpdateRequestAuthorizer(Activity activity) {
        super(activity);
    }

    @Override
    public void starScoreConditionCheck() {

        if (null != mFragment) {
            mFragment.starScoreConditionCheck();
        }
    }

    @Override
    public void hideLoadingDialog() {

        if (null != mFragment) {
            mFragment.hideLoadingDialog();
        }
    }

    @Override
    public void refreshAppInfo() {
        if (null != mFragment) {
            mFragment.refreshAppInfo();
        }
    }

    @Override
    public void startDownloadProcess() {
        if (null != mFragment) {
            mFragment.startDownloadProcess();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void failAuthorizeCheck(int failType) {

        // The status is taken from getPkgStatusWhenCancel for the package name and stored under
        // the original product id. Nothing happens when no AppInfo is loaded.
        final AppInfo info = requestAuthorizer.getAppInfo();
        if (info != null) {
            NLogger.i(TAG, "권한체크 실패, " + info.getTitle() + ", " + info.getOrgProductId());

            StorePackageManager.getInstance().setPkgInstallStatus(info.getOrgProductId(),
                    NStoreBaseDataConnector.getPkgStatusWhenCancel(info.getPkgName()));


            // This reaches the fragment only when one was given.
            refreshAppInfo();
        }
    }

    public void clearAuthorityQueue() {
        if (requestAuthorizer != null)
            requestAuthorizer.clearAuthorityQueue();
    }

    public void requestAuthorityQueue(String aProductId) {
        // Skips ids already in the authorizer's list, so one product is never queued twice.
        if (requestAuthorizer != null && !requestAuthorizer.getAppIdList().contains(aProductId))
            requestAuthorizer.requestAuthorityQueue(aProductId);
    }

    public void updateInstallInfo() {
        if (requestAuthorizer != null) {
            requestAuthorizer.updateInstallInfo();
        }
    }

    public AppInfo getAppInfo() {
        return requestAuthorizer != null ? requestAuthorizer.getAppInfo() : null;
    }

    public void restartAuthority() {
        if (requestAuthorizer != null) {
            requestAuthorizer.restartAuthority();
        }
    }

    public boolean isClosed() {
        // A missing authorizer counts as closed.
        return requestAuthorizer != null ? requestAuthorizer.isClosed() : true;
    }

    public void close() {
        if (requestAuthorizer != null) {
            requestAuthorizer.close();
        }
    }

}
