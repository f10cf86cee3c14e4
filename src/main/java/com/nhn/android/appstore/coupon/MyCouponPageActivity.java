/*
 * Coupon box screen. It inflates the coupon layout, titles the title-bar fragment in titleBarPanel
 * and places a new MyCouponFragment in couponBodyPanel. A START_FOR_NOTI extra sends a click
 * statistic, and Back may launch the main screen before finishing.
 */
package com.nhn.android.appstore.coupon;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.GlobalVariableHolder;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;
import com.nhn.android.nstore.main.NstoreActivityLauncher;
import com.nhn.android.nstore.stats.NClicks;

public class MyCouponPageActivity extends NStoreBaseActivity {

    private static final String TAG = "appstore/MyCouponPageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nstore_coupon_page);

        final FragmentManager fm = getSupportFragmentManager();
        // The fragment in titleBarPanel is looked up only after setContentView has inflated the
        // layout, and the cast expects it to be an AppstoreCommonTitleBar.
        final AppstoreCommonTitleBar titlebar = (AppstoreCommonTitleBar) fm.findFragmentById(R.id.titleBarPanel);
        titlebar.setTitleBar("쿠폰함");

        final FragmentTransaction transaction = fm.beginTransaction();

        final MyCouponFragment fragment = new MyCouponFragment();
        transaction.replace(R.id.couponBodyPanel, fragment);
        // commitAllowingStateLoss commits even after state has been saved instead of throwing
        // IllegalStateException, at the cost of losing the change if state is later restored.
        transaction.commitAllowingStateLoss();

        // noti 페이지에서 넘어온 것인지 검사. 넘어온것이면, nclicks 남김
        boolean isStartForNoti = getIntent().getBooleanExtra("START_FOR_NOTI", false);
        if (isStartForNoti) {
            NClicks.send("uds.notice");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!GlobalVariableHolder.getInstance().getIsOpenedAppstoreApp()) {
                // 만약 background에서 해당 activity가 실행되어 앱이 실행되지 않은 경우, 최초 실행될 Appstore 메인 Activity를 실행해 준다.
                // default 값 설정.
                GlobalVariableHolder.getInstance().setAsDefaultIsOpenedAppstoreApp();
                NLogger.i(TAG, "background에서 해당 activity가 실행되어 메인 Activity를 강제 실행합니다.");
                NstoreActivityLauncher.simpleLaunchActivity(MyCouponPageActivity.this);
            }
            // finish runs on every Back press, and super.onKeyDown still receives the event
            // afterwards.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
