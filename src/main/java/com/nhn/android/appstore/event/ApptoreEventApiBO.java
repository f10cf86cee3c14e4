/*
 * Request layer for the event endpoints. Each method builds ApiParams, gets an ApiRequestor for
 * one ApiDefines endpoint, attaches the caller's callback and calls execute. It holds no state
 * besides the singleton instance, so all reply parsing lives in the callbacks that
 * AppstoreEventHelper passes in. Only the invite lottery request sends parameters.
 */
package com.nhn.android.appstore.event;

import android.content.Context;

import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.nstore.appcore.DeviceInfo;

public class ApptoreEventApiBO {

    protected static final String TAG = "appstore/ApptoreEventApiBO";


    private static ApptoreEventApiBO instance;

    /**
     * static으로 instance 반환
     *
     * @return ApptoreEventApiBO
     */
    public static ApptoreEventApiBO getInstance() {
        // Locking on the class object makes the lazy creation atomic, so concurrent first callers
        // share one instance.
        synchronized (ApptoreEventApiBO.class) {
            if (instance == null) {
                instance = new ApptoreEventApiBO();
            }
            return instance;
        }
    }


    /**
     * 현재 이벤트중인지 체크
     */
    public void requestAppstoreEvent(Context context, ApiCallback apiCallback) {

        ApiParams params = new ApiParams();

        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.INVITEPROGRESS, params, context);
        apiRequestor.setApiCallback(apiCallback);
        apiRequestor.execute();
    }

    /**
     * 이벤트 가능한 유저인지 체크
     */
    public void requestAppstoreEventInviteEnable(Context context, ApiCallback apiCallback) {

        ApiParams params = new ApiParams();

        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.ISINVITE_PROMOTION_ACCEPT, params, context);
        apiRequestor.setApiCallback(apiCallback);
        apiRequestor.execute();
    }

    /**
     * 초대코드와 기기 정보로 이벤트 응모 요청
     */
    public void requestAppstoreEventInviteLottery(Context context, ApiCallback apiCallback, String inviteCode) {

        ApiParams params = new ApiParams();
        // The code is sent exactly as the caller passed it; the caller rejects null and empty
        // codes before reaching this point.
        params.addParameter("inviteCode", inviteCode);
        // The device is identified only by its hashed id from DeviceInfo, not by a raw identifier.
        params.addParameter("deviceId", DeviceInfo.getHashedDeviceID());

        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.INVITE_PROMOTION, params, context);
        apiRequestor.setApiCallback(apiCallback);
        apiRequestor.execute();
    }


    /**
     * 스타터 패키지 적용여부 api 조회
     *
     * @param context
     * @param apiCallback
     */
    public void requestAppStoreStarterPackage(Context context, ApiCallback apiCallback) {
        ApiParams params = new ApiParams();

        // The reply's code is what AppstoreEventHelper checks for 0 before marking the starter
        // request finished.
        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.STARTER_PACKAGE, params, context);
        apiRequestor.setApiCallback(apiCallback);
        apiRequestor.execute();
    }


    /**
     * 스타터 패키지 이미지 정보 있는 api 조회
     *
     * @param context
     * @param apiCallback
     */
    public void getMyStaterPackageInfo(Context context, ApiCallback apiCallback) {
        ApiParams params = new ApiParams();

        // Unlike the starter-package request, which is skipped once finished, this lookup is sent
        // every time it is called.
        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.MY_STARTER_PACKAGE, params, context);
        apiRequestor.setApiCallback(apiCallback);
        apiRequestor.execute();
    }


}
