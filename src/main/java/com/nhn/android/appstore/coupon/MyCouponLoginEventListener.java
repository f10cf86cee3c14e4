/*
 * Deprecated login listener that opens the coupon page after login. getInstance stores the given
 * activity in a static field read by the single shared instance, so each call replaces the
 * activity later events use. On EVENT_LOGIN it starts MyCouponPageActivity from that activity and
 * finishes it.
 */
package com.nhn.android.appstore.coupon;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginResultCode;

@Deprecated
public class MyCouponLoginEventListener implements AppstoreLoginEventListener {

    public static boolean isStartedCouponLogin = false;

    private static final MyCouponLoginEventListener instance = new MyCouponLoginEventListener();

    private static Activity activity;

    public interface LoginEventHandler {
        public void onLoginEvent(LoginEventCode code, LoginResultCode result);
    }

    public static MyCouponLoginEventListener getInstance(final Activity activity) {
        MyCouponLoginEventListener.activity = activity;
        return instance;
    }

    @Override
    public void onLoginEvent(final LoginEventCode code, final LoginResultCode result) {
        // The public flag is set for every event code; only the EVENT_LOGIN path clears it, via
        // removeListenerAndFinishBridgeActivity.
        isStartedCouponLogin = true;

        switch (code) {

            // 로그인된 경우 쿠폰함으로 이동
            case EVENT_LOGIN: {
                Intent intent =
                        new Intent(MyCouponLoginEventListener.activity, MyCouponPageActivity.class);
                MyCouponLoginEventListener.activity.startActivity(intent);
                removeListenerAndFinishBridgeActivity();
                break;
            }
            default:
        }
    }

    @Override
    public boolean onShowLoginActivity() {
        return false;
    }

    public void removeListenerAndFinishBridgeActivity() {
        isStartedCouponLogin = false;
        activity.finish();
    }

    @Override
    public void onLoginCookieClear() {

    }
}
