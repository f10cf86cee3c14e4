/*
 * Sends a friend-invite code to the SEND_FRIEND_INVITE_CODE endpoint through a lazily created
 * singleton. sendInviteCode builds the request parameters with makeParams and fires the request
 * asynchronously; both callbacks are empty, so the caller gets no result either way.
 */
package com.nhn.android.appstore.api;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.NStoreDataSendListener;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.DeviceInfo;

/**
 * 친구 초대 API
 */
public class FriendInviteApiBO {

    private static FriendInviteApiBO instance;
    protected static final String TAG = "appstore/FriendInviteApiBO";
    private NStoreDataSendListener sendListener = null;
    
    /**
     * The class lock makes concurrent first calls share one instance.
     */
    public static FriendInviteApiBO getInstance() {
        synchronized (FriendInviteApiBO.class) {
            if (instance == null) {
                instance = new FriendInviteApiBO();
            }
            return instance;
        }
    }
    
    /**
     * 초대 코드 보내기
     */
    public void sendInviteCode(Context context, String referer, String appId) {
        ApiRequestor requestor = ApiRequestor.getInstance(ApiDefines.SEND_FRIEND_INVITE_CODE, context);
        requestor.setParams(makeParams(referer, appId));
        requestor.execute();
        requestor.setApiCallback(new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess apiResult) {
            }

            @Override
            public void onFailed(ApiFailure result) {
            }
        });
    }
    
    /**
     * Combines the logged-in user's id and the hashed device id from DeviceInfo with the caller's
     * app id and referer; none of the four values is checked, so null or empty ones are passed to
     * addParameter as given.
     */
    private ApiParams makeParams(String referer, String appId) {
        ApiParams params = new ApiParams();
        params.addParameter("userId", LoginManager.getInstance().getNaverId());
        params.addParameter("appId", appId);
        params.addParameter("deviceId", DeviceInfo.getHashedDeviceID());
        params.addParameter("referer", referer);
        return params;
    }
}
