/*
 * Android started service that makes sure the user is logged in and then broadcasts LOGIN_RESULT
 * with true. onStart calls updateLogin: when already logged in it broadcasts success at once and
 * stops; otherwise it registers the listener and opens a sign-in screen. The listener removes
 * itself, broadcasts and stops on success, reopens the sign-in screen on failure, and removes
 * itself and stops on logout. onDestroy removes the listener again, so it is not left registered
 * when the service is stopped from outside.
 */
package com.nhn.android.nstore.drmagent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.ui.NLoginGlobalNormalSignInActivity;
import com.nhn.android.login.ui.NLoginGlobalSimpleSignInActivity;

public class AppLoginService extends Service {
	/**
	 * Return values of updateLogin.
	 */
	public static final int LOGIN_STATE_ALREADY_LOGGEDIN = 0;
	public static final int LOGIN_STATE_WAIT_FOR_LOGIN = 1;
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_CANCEL = 1;
	
	AppstoreLoginEventListener listener = new AppstoreLoginEventListener() {
		
		@Override
		public void onLoginEvent(LoginEventCode eventCode, LoginResultCode resultCode) {
			switch(eventCode)
			{
			case EVENT_LOGIN:
				switch (resultCode) {
				case SUCCESS:
	                // Success
					LoginManager.getInstance().removeLoginEventListener(this);
					sendLoginSuccessEvent();
					break;
				case FAILURE:
					// Failure: show the login screen again
					doLogin();
					break;
				default:
					break;
				}
				break;
			case EVENT_LOGOUT:
				LoginManager.getInstance().removeLoginEventListener(this);
				AppLoginService.this.stopSelf();
				break;
			}
		}

		@Override
		public void onLoginCookieClear() {
			
		}

        @Override
        public boolean onShowLoginActivity() {
            return false;
        }
	};

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only used through startService.
		return null;
	}

	@Override
	public void onDestroy() {
		LoginManager.getInstance().removeLoginEventListener(listener);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		int state = updateLogin();
		if(state == LOGIN_STATE_ALREADY_LOGGEDIN){
			sendLoginSuccessEvent();
		}
		super.onStart(intent, startId);
	}
	
	private void sendLoginSuccessEvent()
	{
		// Same action as LoginRequestBroadcastReceiver.ACTION_LOGIN_RESULT, so that receiver also
		// receives it and calls stopService.
		Intent i = new Intent("com.nhn.android.appstore.LOGIN_RESULT");
		i.putExtra("LOGIN_RESULT", true);
		sendBroadcast(i);
		this.stopSelf();
	}
	
	public int updateLogin() {
		if (LoginManager.getInstance().isLoggedIn()) {
			return LOGIN_STATE_ALREADY_LOGGEDIN;
		}
		else{
			LoginManager.getInstance().addLoginEventListener(listener);
			doLogin();
			return LOGIN_STATE_WAIT_FOR_LOGIN;
		}
	}
	
	private void doLogin(){
        Intent i = new Intent(this, NLoginGlobalNormalSignInActivity.class);

        // The simple sign-in screen replaces the normal one when isShowSimpleLogin returns true.
        if (NLoginGlobalUIManager.isShowSimpleLogin(this)) {
            i = new Intent(this, NLoginGlobalSimpleSignInActivity.class);
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to start the
        // activity in.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
	}
	
}
