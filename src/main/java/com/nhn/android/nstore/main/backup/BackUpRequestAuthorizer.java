/*
 * Ties the shared RequestAuthorizerHandler to BackUpActivity. Each callback casts the held
 * activity to BackUpActivity and forwards to it, which the constructor's parameter type
 * guarantees. The other public methods forward to the inner requestAuthorizer, and only close
 * checks it for null.
 */
package com.nhn.android.nstore.main.backup;

import android.app.Activity;
import android.text.TextUtils;

import com.nhn.android.nstore.appcore.RequestAuthorizerHandler;
import com.nhn.android.nstore.dao.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class BackUpRequestAuthorizer extends RequestAuthorizerHandler {

    public BackUpRequestAuthorizer(BackUpActivity activity) {
        super(activity);
    }

    @Override
    public void starScoreConditionCheck() {
        ((BackUpActivity)activity).starScoreConditionCheck();
    }
    
    @Override
    public void hideLoadingDialog() {
        ((BackUpActivity)activity).hideLoadingDialog();
    }

    @Override
    public void refreshAppInfo() {
        ((BackUpActivity)activity).refreshAppInfo();
    }
    
    @Override
    public void startDownloadProcess() {
        ((BackUpActivity)activity).startDownloadProcess();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void failAuthorizeCheck(int failType) {
        ((BackUpActivity)activity).failAuthorizeCheck(failType);
    }
    
    public void requestAuthorityQueue(String productId) {
        requestAuthorizer.requestAuthorityQueue(productId);
    }
    
    public AppInfo getAppInfo() {
        return requestAuthorizer.getAppInfo();
    }
    
    public void restartAuthority() {
        requestAuthorizer.restartAuthority();
    }
    
    public void close() {
        if (requestAuthorizer != null) {
            requestAuthorizer.close();
        }
    }
    
    /**
     * Builds a new list of the queued app ids, followed by the current id if it is non-empty. For
     * example, queue [a, b] with current c gives [a, b, c].
     */
    public List<String> getAuthorizingQueue() {
        List<String> authorizingQueue = new ArrayList<String>(requestAuthorizer.getAppIdList());
        if (!TextUtils.isEmpty(requestAuthorizer.getAppId())) {
            authorizingQueue.add(requestAuthorizer.getAppId());
        }
        return authorizingQueue;
    }
    
    public void updateInstallInfo() {
        requestAuthorizer.updateInstallInfo();
    }
    
    public boolean isClosed() {
        return requestAuthorizer.isClosed();
    }

    /**
     * Reports authorizing whenever requestAuthorizer.validProgress() returns false.
     */
    public boolean isRequestAuthorizing() {        
        return !requestAuthorizer.validProgress();
    }

}
