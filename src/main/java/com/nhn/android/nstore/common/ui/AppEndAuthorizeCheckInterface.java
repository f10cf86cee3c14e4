/*
 * Declares two Handler-taking methods: one sets a success listener, the other returns a
 * RequestAuthorizer.
 */
package com.nhn.android.nstore.common.ui;

import android.os.Handler;

import com.nhn.android.nstore.appcore.RequestAuthorizer;

public interface AppEndAuthorizeCheckInterface {
	public void setSuccessListener(Handler handler);
	public RequestAuthorizer getRequestAuthorizer(Handler handler);
}
