/*
 * Starts login as soon as the activity is created, after a centered long toast. When the login
 * screen returns, it reports only a cancel to the rest of the app, through a local LOGIN_CANCELED
 * broadcast, and then closes itself.
 */
package com.nhn.android.appstore.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.Toast;

import com.nhn.android.login.LoginManager;

public class IAPLoginActivity extends Activity {

	private static final int NIAP_LOGIN_REQUEST_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Toast toast = Toast.makeText(this, "구매 정보 확인을 위해\n네이버 앱스토어 로그인 페이지로 이동합니다.", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		LoginManager.getInstance().login(this, NIAP_LOGIN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case NIAP_LOGIN_REQUEST_CODE:
			switch (resultCode) {
			case RESULT_OK:
				// 정상 로그인
				break;
			case RESULT_CANCELED:
				// 로그인 취소

				Intent intent = new Intent(IAPBroadcastMessage.LOGIN_CANCELED);
				intent.setPackage(getPackageName());
				// LocalBroadcastManager only reaches receivers registered with it in this process.
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				break;
			}
		}

		// Finishes for every request and result code, including a successful login, which sends
		// nothing from here.
		finish();
	}
}
