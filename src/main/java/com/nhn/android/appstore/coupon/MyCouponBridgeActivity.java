/*
 * Opens MyCouponPageActivity only for a logged-in user. If already logged in, it starts the page
 * and finishes; otherwise it starts login with request code 7777 and decides in onActivityResult.
 */
package com.nhn.android.appstore.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.login.LoginManager;

/**
 * 로그인 후에 쿠폰함페이지로 이동할 수 있는 인터페이스 제공. Activity를 Bridge로 띄우는 형태로
 * activity를 Launch 한 후 login 처리를 해주기 위함.
 *
 */
public class MyCouponBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(MyCouponBridgeActivity.this, MyCouponPageActivity.class);
            startActivity(intent);
            finish();
        } else {
            LoginManager.getInstance().login(this, 7777);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 7777:
                // The result code is ignored and login state is read again. The bridge finishes
                // for every request code, so a cancelled login just closes it.
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent intent =
                            new Intent(this, MyCouponPageActivity.class);
                    startActivity(intent);
                }
                break;
        }
        finish();
    }
}
