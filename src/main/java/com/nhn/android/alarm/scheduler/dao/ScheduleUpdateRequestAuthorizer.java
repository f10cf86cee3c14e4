/*
 * Passes authorization results for scheduled app updates from a RequestBackgroundAuthorizer to the
 * scheduler. Once authorization succeeds it hands the download start to the held
 * ScheduleAppUpdateWrapper. On failure it resets the app's install status in StorePackageManager.
 * Queue, install-info, restart and close calls are forwarded to the authorizer, and many of them
 * first check whether one is set. The popup and toast methods show age, group-ID and
 * device-support notices on the held Activity.
 */
package com.nhn.android.alarm.scheduler.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.nstore.appcore.RequestAuthorizerHandlerInterface;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfile;

public class ScheduleUpdateRequestAuthorizer implements RequestAuthorizerHandlerInterface {

    protected Activity activity;
    /**
     * May be null, in which case startDownloadProcess does nothing and only the authorizer calls
     * have an effect.
     */
    private ScheduleAppUpdateWrapper mAppUpdateWrapper = null;
    public RequestBackgroundAuthorizer requestAuthorizer;

    public ScheduleUpdateRequestAuthorizer(Activity activity, ScheduleAppUpdateWrapper changeInterface, RequestBackgroundAuthorizer
            requestAuthorizer) {
        this.activity = activity;
        mAppUpdateWrapper = changeInterface;
        this.requestAuthorizer = requestAuthorizer;
    }

    /**
     * Left empty, so the star-score, loading-dialog and refresh callbacks from the interface have
     * no effect in this class.
     */
    @Override public void starScoreConditionCheck() {

    }

    @Override public void hideLoadingDialog() {

    }

    @Override public void refreshAppInfo() {

    }

    @Override public void startDownloadProcess() {
        if (mAppUpdateWrapper != null) {
            Logger.d(ScheduleUpdateRequestAuthorizer.class.getSimpleName(), "start download !!!!");
            mAppUpdateWrapper.startDownloadProcess();
        }
    }

    @Override public Activity getActivity() {
        return activity;
    }

    /**
     * Sets the install status, keyed by the original product id, to the value
     * getPkgStatusWhenCancel gives for the package name, then returns early if the authorizer has
     * no current AppInfo.
     */
    @Override public void failAuthorizeCheck(int failType) {
        AppInfo appInfo = requestAuthorizer.getAppInfo();
        if (appInfo == null) {
            return;
        }
        StorePackageManager.getInstance()
                           .setPkgInstallStatus(appInfo.getOrgProductId(),
                                                NStoreBaseDataConnector.getPkgStatusWhenCancel(appInfo.getPkgName()));
        // refreshAppInfo is empty here, so this call only does something in a subclass that
        // overrides it.
        refreshAppInfo();
    }

    public void clearAuthorityQueue() {
        if (requestAuthorizer != null) requestAuthorizer.clearAuthorityQueue();
    }


    /**
     * Skips enqueueing when the product id is already in getAppIdList, so repeated requests for
     * one app collapse into a single queue entry.
     */
    public void requestAuthorityQueue(String productId) {
        if (requestAuthorizer != null) {
            if (!requestAuthorizer.getAppIdList().contains(productId)) {
                requestAuthorizer.requestAuthorityQueue(productId);
            }
        }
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

    /**
     * With no authorizer this reports closed, so callers treat a missing authorizer as already
     * finished.
     */
    public boolean isClosed() {
        return requestAuthorizer != null ? requestAuthorizer.isClosed() : true;
    }

    public void close() {
        if (requestAuthorizer != null) {
            requestAuthorizer.close();
        }
    }

    /**
     * Shows the age limit nage together with the app's display name. Any exception from show() is
     * swallowed, so a dialog that cannot be displayed does not reach the caller.
     */
    @Override public void showCannotUseableAgePopup(int nage) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        String appName = requestAuthorizer.getAppInfo().getDisplayName();
        String content = String.format("'%s' 앱은\n%d세 이상의 회원만 이용할 수 있습니다.", appName, nage);
        dialog.setTitle("안내");
        dialog.setMessage(content);

        dialog.setPositiveButton("확인", null);

        try {
            dialog.show();
        }
        catch (Exception e) {

        }
    }

    @Override public void showIsGroupId() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // String.format with no arguments returns the text unchanged, so this is simply the fixed
        // group-ID notice.
        String content = String.format("단체 아이디로 로그인하면 이용할 수 없습니다. 일반 아이디로 로그인 후 다시 이용해 주세요.");
        dialog.setTitle("안내");
        dialog.setMessage(content);

        dialog.setPositiveButton("확인", null);

        try {
            dialog.show();
        }
        catch (Exception e) {

        }
    }

    /**
     * The first failing check sets the message, in this order: not selling, unsupported terminal,
     * invalid SDK, unsupported carrier. If all four pass, the default generic text stays, which is
     * the same text as the SDK case. Returns silently without an authorizer or device profile.
     */
    @Override public void showCannotInstallEssue() {
        if (requestAuthorizer == null) {
            return;
        }
        AppDeviceProfile appDeviceProfile = requestAuthorizer.getDeviceProfile();
        if (appDeviceProfile == null) {
            return;
        }
        String message = "특정 기기에서는 지원되지 않을 수 있습니다.";
        if (!appDeviceProfile.mIsSelling) {
            message = "판매 중지 되어 다운로드 할 수 없는 앱입니다.";
        }
        else if (!appDeviceProfile.isSupportedTerminal()) {
            message = "이 기기에서 사용할 수 없습니다.";
        }
        else if (!appDeviceProfile.isValidSDK()) {
            message = "특정 기기에서는 지원되지 않을 수 있습니다.";
        }
        else if (!appDeviceProfile.isSupportedNetworkVendor()) {
            message = "앱이 해당 통신사를 지원하지 않아서 다운로드 할 수 없습니다.";
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public RequestBackgroundAuthorizer getRequestAuthorizer() {
        return requestAuthorizer;
    }

    /**
     * Reads the authorizer directly, and the result is whatever the authorizer's queue removal
     * returns.
     */
    public boolean removeAuthorityQueue(String productId) {
        return requestAuthorizer.removeAuthorityQueue(productId);
    }
}
