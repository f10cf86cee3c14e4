/*
 * This login listener reacts to a successful login by unregistering itself and opening the my-apps
 * update screen from the given activity. Failed results and other event codes are ignored. It
 * reports false from onShowLoginActivity, and its cookie-clear callback does nothing.
 */
package com.nhn.android.nstore.main.optionmenu;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.main.MyAppsUpdateActivity;
import com.nhn.android.nstore.main.endUi.EndSNB;

public class OptionMenuLoginAfterMyAppsListListener implements AppstoreLoginEventListener {

	private Activity activity;
	private EndSNB myAppsListSNB;

	public OptionMenuLoginAfterMyAppsListListener(Activity activity) {
		super();
		this.activity = activity;
	}

	public void setMyAppsListSNB(EndSNB myAppsListSNB) {
		this.myAppsListSNB = myAppsListSNB;
	}

	@Override
	public boolean onShowLoginActivity() {
		return false;
	}

	@Override
	public void onLoginEvent(LoginEventCode eventCode,
			LoginResultCode resultCode) {

		if (resultCode == LoginResultCode.SUCCESS) {
			switch (eventCode) {
			case EVENT_LOGIN:
				// Removing itself first makes the redirect a one-shot: a later login will not
				// reopen the update screen unless the listener is registered again.
				LoginManager.getInstance().removeLoginEventListener(this);

				Intent myappsIntent  = new Intent(activity, MyAppsUpdateActivity.class);
				// With CLEAR_TOP, an update activity already in the task is brought forward and
				// the screens above it are finished, instead of a duplicate being stacked.
				myappsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(myappsIntent);

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLoginCookieClear() {
	}

	public static OptionMenuLoginAfterMyAppsListListener newInstance(Activity activity) {

		return new OptionMenuLoginAfterMyAppsListListener(activity);
	}

}
