/*
 * Shared keys, names and URLs. APP_SERVEY_URL is computed once, when the interface initializes,
 * from the configured "appstore_event-api" host or its default plus a fixed path.
 */
package com.nhn.android.appwatcher;

import com.nhn.android.nstore.appcore.AppstoreAppConfig;

public interface AppWatcherConstants {
	String APP_PACKAGE_NAME = "com.nhn.android.appstore";
	String TAG = "AppWatcher";
	String LIB_NAME = "appwatcherLib";
	String KEY_DEVICE_ID = "device_id";
	String KEY_VERSION_CODE = "app_version_code";
	String KEY_APP_STATUS = "app_status";
	String APP_NEW_STATUS = "NEW";
	String APP_UPDATE_STATUS = "UPDATE";
	
	String APP_SERVEY_URL = AppstoreAppConfig.getInstance().getValue("appstore_event-api", "http://event.vendor.example") + "/survey/goodbye.nhn";
	
	String LOCAL_FILE_SERVER = "watch_server.properties";
}
