/*
 * Narrows a list of product ids to the AppKeys whose device profile passes every compatibility
 * check and reports each other outcome to a Handler. For each id, getAppKeyList looks up a stored
 * AppKey and skips the id silently if none exists. Otherwise checkDeviceProfile looks the id up in
 * the connector's profile map and returns a result code. On success the key is added; any other
 * code is sent to authResultListener as a Message whose what is that code and whose obj is the
 * product id.
 */
package com.nhn.android.nstore.naverappcenter;

import android.os.Handler;
import android.os.Message;

import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfile;
import com.nhn.android.nstore.dao.devcenter.AppDeviceProfileConnector;

import java.util.ArrayList;
import java.util.List;

public class NaverCenterCommonUtil {

    public static final int MSG_DEVICE_CHECK_SUCCESS = 100;

    /**
     * Failure codes start 100 above the success code and count up by one, e.g.
     * MSG_FAIL_NETWORK_ERROR is 200 and MSG_FAIL_NOT_SUPPORTED_NETWORK is 207.
     */
    public static final int MSG_FAIL_NETWORK_ERROR = MSG_DEVICE_CHECK_SUCCESS + 100; // 네트워크를 접속할 수 없는 경우

    public static final int MSG_FAIL_NOT_SUPPORTED_SDK = MSG_DEVICE_CHECK_SUCCESS + 101; // 해당 SDK 버전을 지원하지 않는 app

    public static final int MSG_FAIL_NOT_SAIL = MSG_DEVICE_CHECK_SUCCESS + 102; // 판매상태가 아닌 앱

    public static final int MSG_FAIL_INFO = MSG_DEVICE_CHECK_SUCCESS + 103; // app Info 정보를 받아오지 못한 경우

    public static final int MSG_FAIL_NOT_PURCHASED = MSG_DEVICE_CHECK_SUCCESS + 104; // 구매하지 않은 app

    public static final int MSG_FAIL_NOT_SUPPORTED_TERMINAL = MSG_DEVICE_CHECK_SUCCESS + 105; // 지원하지 않는 단말

    public static final int MSG_FAIL_LARGEFILE = MSG_DEVICE_CHECK_SUCCESS + 106; // 파일 크기 제한을 넘었을 경우

    public static final int MSG_FAIL_NOT_SUPPORTED_NETWORK = MSG_DEVICE_CHECK_SUCCESS + 107; // 지원하지 않는 통신사

    public static List<AppKey> getAppKeyList(List<String> productIdList, Handler authResultListener,
            AppDeviceProfileConnector mDeviceProfileConnector) {
        List<AppKey> result = new ArrayList<AppKey>();
        for (String productId : productIdList) {

            AppKey appKey = AppKey.selectAppKeyByAppId(productId);
            if (appKey != null) {
                int ret = checkDeviceProfile(mDeviceProfileConnector, productId);
                // checkDeviceProfile never returns MSG_FAIL_NOT_PURCHASED, so only
                // MSG_DEVICE_CHECK_SUCCESS actually adds a key here.
                if (ret == MSG_DEVICE_CHECK_SUCCESS || ret == MSG_FAIL_NOT_PURCHASED) {
                    result.add(appKey);
                } else {
                    // sendToTarget queues the message on the handler's thread, so the listener
                    // sees failures later, in list order.
                    Message.obtain(authResultListener, ret, productId).sendToTarget();
                }
            }
        }
        return result;
    }

    /**
     * Checks run in a fixed order and the first failure wins: a missing connector or profile gives
     * MSG_FAIL_INFO, followed by the SDK, terminal and network-vendor checks; e.g. a profile
     * failing both the SDK and terminal checks returns MSG_FAIL_NOT_SUPPORTED_SDK (201).
     */
    private static int checkDeviceProfile(AppDeviceProfileConnector mDeviceProfileConnector, final String productId) {

        AppDeviceProfile deviceProfile = null;
        if (mDeviceProfileConnector != null) {
            deviceProfile = mDeviceProfileConnector.mAppDeviceProfileMap.get(productId);
        }
        if (deviceProfile == null) {
            return MSG_FAIL_INFO;
        } else if (!deviceProfile.isValidSDK()) {
            return MSG_FAIL_NOT_SUPPORTED_SDK;
        } else if (!deviceProfile.isSupportedTerminal()) {
            return MSG_FAIL_NOT_SUPPORTED_TERMINAL;
        } else if (!deviceProfile.isSupportedNetworkVendor()) {
            return MSG_FAIL_NOT_SUPPORTED_NETWORK;
        } else {
            return MSG_DEVICE_CHECK_SUCCESS;
        }
    }
}
