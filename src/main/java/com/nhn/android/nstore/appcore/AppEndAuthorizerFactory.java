package com.nhn.android.nstore.appcore;

import android.app.Activity;
import android.os.Handler;

/***
 * AppEnd용 Authorizer를 생산해 내는 공장
 */
public class AppEndAuthorizerFactory {
	/***
	 * Authorizer를 생산해 낸다.
	 * 
	 * @param activity
	 * @param handler
	 * @return
	 */
	public static RequestAuthorizer newRequestAuthorizer(Activity activity, Handler handler) {
		// Returns a plain RequestAuthorizer that reports its results to the given handler.
		return new RequestAuthorizer(activity, handler);
	}
}
