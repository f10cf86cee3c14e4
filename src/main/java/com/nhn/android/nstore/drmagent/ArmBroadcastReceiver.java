/*
 * Sets up the ARM DRM agent whenever this receiver gets a broadcast; no action filter is applied.
 * onReceive keeps the application context in a field and binds the ARM service. The connection
 * callback then runs setAgentData, which calls init with the app's version name. On result 0 it
 * passes the user id, hashed device id, license server URL and autocheck period, then calls
 * initComplete. The service is unbound once setup finishes or fails, and a non-zero init code or a
 * null context is shown as a toast.
 */
package com.nhn.android.nstore.drmagent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.Toast;

import com.nhn.android.appstore.drmagent.DRMAgentManager;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;

public class ArmBroadcastReceiver extends BroadcastReceiver {
	private static String LICENSE_URL = "http://arm.appstore.example/ARM/appdrm/license";
	private Context context;
	ServiceConnection armServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			setAgentData();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}
	};

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// The application context is used because a receiver's own context cannot bind services
		// and is only valid during onReceive; setAgentData reads it later.
		context = arg0.getApplicationContext();
		DRMAgentManager.getInstance().bindArmService(context,
				armServiceConnection);
	}

	public void setAgentData() {
		int nResult = 0;
		try {
			if (context == null) {
				Toast.makeText(AppContextHolder.get(), "ARM 초기화 실패 context null", Toast.LENGTH_LONG).show();
				return;
			}
			// Fallback used when the package lookup fails.
			String version = "x.x";
			try {
				PackageInfo info = context.getPackageManager()
						.getPackageInfo(
								context.getPackageName(), 0);
				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// keep the default version
			}
			
			// Zero means success; any other code is shown in the toast and no agent data is set.
			nResult = DRMAgentManager.getInstance().init(context, version);
			if (nResult == 0) {
				DRMAgentManager.getInstance().setUserId(getUserId());
				DRMAgentManager.getInstance().setDeviceId(getDeviceId());
				DRMAgentManager.getInstance().setDrmLicenseServerUrl(
						getDrmLicenseServerUrl());
				DRMAgentManager.getInstance().setLicenseAutocheckPeriod(48);
				DRMAgentManager.getInstance().initComplete();
			}
			else{
				Toast.makeText(AppContextHolder.get(), String.format("ARM 초기화 실패( code : %d )", nResult),
						Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception ex){
			DRMAgentManager.getInstance().unbindArmService();
			return;
		}
		
		// Also reached after a non-zero init result, so the binding is held only during setup.
		DRMAgentManager.getInstance().unbindArmService();
	}

	private String getDeviceId() {
		return DeviceInfo.getHashedDeviceID();
	}

	private String getDrmLicenseServerUrl() {
		// A configured "arm-license" value overrides the built-in LICENSE_URL.
		return AppstoreAppConfig.getInstance().getValue("arm-license", LICENSE_URL);
	}

	private String getUserId() {
		// A logged-out user is reported as an empty id instead of calling getNaverId.
		if (LoginManager.getInstance().isLoggedOut()) {
			return "";
		}
		return LoginManager.getInstance().getNaverId();
	}
}
