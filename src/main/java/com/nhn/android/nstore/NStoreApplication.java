/*
 * Prepares the app process at startup. It stops the process when internal free space is below a
 * fixed buffer, then stores the application context in AppContextHolder before any later
 * initializer runs. It then sets up preferences, the device id, crash reporting, the DRM service,
 * the database (only in the package's main process), the cache folder, login, push registration,
 * phone data, the statistics client, scheduler tracking and global receivers. onTerminate releases
 * the login receiver, phone data cache, database and local broadcast receiver set up here.
 */
package com.nhn.android.nstore;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.widget.Toast;

import com.nhn.android.alarm.scheduler.SchedulerConfiguration;
import com.nhn.android.appstore.NPushConstant;
import com.nhn.android.appstore.drmagent.DRMAgentManager;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.download.AppstoreLocalBroadcastManager;
import com.nhn.android.download.DeviceStorageReceiver;
import com.nhn.android.log.NLogger;
import com.nhn.android.log.report.crash.AppstoreAppCrashReport;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.dao.AutoCompletetionConnector;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.nstore.stats.AppStoreAce;
import com.nhn.android.search.ui.UICommonProfile;
import com.nhn.npush.NPushMessaging;
import com.nhncorp.nstatlog.StatLogClientFactory;
import com.nhncorp.nstatlog.ace.Ace;
import com.nhncorp.nstatlog.ace.AceClient;

import java.util.List;

public class NStoreApplication extends Application {

	private static final String TAG = "appstore/NStoreApplication";
	/**
	 * Minimum internal free space kept in reserve, in the same unit that
	 * UICommonProfile.getInternalAvailableSpace returns.
	 */
	private static final long DEFAULT_INTERNAL_BUFFER = 50;

	private AceClient aceClient;

	@Override
	public void onCreate() {
		super.onCreate();

		long freeSize = UICommonProfile.getInternalAvailableSpace();
		long bufferStorage = DEFAULT_INTERNAL_BUFFER;
		// For example, 30 free gives 30 - 50 = -20, so the toast is shown and the process is
		// killed, while exactly 50 free passes.
		if (freeSize - bufferStorage < 0) {
			Toast.makeText(getApplicationContext(), "다운로드 용량이 남아 있지 않습니다.", Toast.LENGTH_SHORT).show();
			Process.killProcess(Process.myPid());
		}

		AppContextHolder.setContext(this.getApplicationContext());
		AppContextHolder.setApplication(this);

		StorePreferenceManager.initPreferenceData(this);

		DeviceInfo.initDeviceID();

		AppstoreAppCrashReport.init();

		/** 람 서비스 시작 */
		DRMAgentManager.getInstance().startArmServicese(getApplicationContext());

		/** DB 초기화 */
		if (checkDefaultPackageProcess()) {
			// Runs only in the main package process. A failure while opening the database or
			// creating its tables is only logged, and startup continues.
			try {
				DbManager.getInstance().open(getApplicationContext());
				AutoCompletetionConnector.createHistoryTable();
				NStoreBaseDataConnector.createTable();
			} catch (Exception e) {
				NLogger.e(TAG, "database locking error " + e);
			}
		}

		UICommonProfile.getInstance().createCacheFolder(getApplicationContext());

		// The login manager is initialized before its receiver is registered, and onTerminate
		// unregisters that receiver.
		LoginManager.getInstance().init(this);
		LoginManager.getInstance().registerLoginReceiver();

		// Crash리포트에 로그인 이벤트를 등록한다.
		AppstoreAppCrashReport.registerLoginEventListener();

		ScreenInfo.create(this);

		// NPush register
		try {
			// Push registration failures are logged and do not stop startup.
			NPushMessaging.checkManifest(getApplicationContext(), 16);
			NPushMessaging.register(getApplicationContext(), NPushConstant.NNI_SERVICE_NAME, 16);
		} catch (Exception e) {
			NLogger.e("TAG", "NPush register failed.", e);
		}

		// 폰인포/전화데이타 Singleton 초기화
		PhoneDataController.getInstance(this).init();

		// nstat log ace
		StatLogClientFactory factory = new StatLogClientFactory(this, AppStoreAce.ACE_APP_NAME);
		// Kept in a field so that getAceClient can hand out the same client later.
		aceClient = factory.createAceClient(AppStoreAce.ACE_HOST);
		Ace.init(aceClient);

		try {
			// Tracking starts only on API level 9 and above. Both Exceptions and Errors are logged
			// and swallowed, so this step cannot abort startup.
			if (Build.VERSION.SDK_INT > 8) {
				SchedulerConfiguration.getInstance().trackingStart(getApplicationContext());
			}
		} catch (Exception e) {
			NLogger.e("AppTracker", "" + e);
		} catch (Error e) {
			NLogger.e("AppTracker", "" + e);
		}

		// 전역적으로 LocalBroadcastReceiver를 설정한다.
		AppstoreLocalBroadcastManager.getInstance(getApplicationContext()).registerGlobalReceiver();

		// 전역적으로 저장공간 영향 Receiver를 설정한다.
		IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		intent.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
		registerReceiver(new DeviceStorageReceiver(), intent);
	}

	/**
	 * The first running process whose name equals the package name decides the result: true when
	 * its pid is ours, false otherwise. If no entry matches, the result stays true.
	 */
	boolean checkDefaultPackageProcess() {
		boolean result = true;

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> pids = manager.getRunningAppProcesses();
		for (int i = 0; i < pids.size(); i++) {
			ActivityManager.RunningAppProcessInfo info = pids.get(i);

			// A secondary process with a suffixed name does not match here. When this code runs in
			// that process, the loop reaches the main process entry, sees a different pid and
			// returns false.
			if (info.processName.equals(getPackageName())) {
				if (Process.myPid() == info.pid) {
					result = true;
					break;
				} else {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		NLogger.d("NStoreApplication", "onTerminate");
		LoginManager.getInstance().unregisterLoginReceiver();
		PhoneDataController.getInstance(this).clearCache();

		try {
			DbManager.getInstance().close();
		} catch (Exception e) {
			NLogger.e("appstore/NStoreApplication", "nstore application 종료중 오류 발생", e);
		}

		// LocalBroadcastReceiver해제
		AppstoreLocalBroadcastManager.getInstance(getApplicationContext()).unregister();
	}

	/**
	 * Returns null until onCreate has created the client.
	 */
	public AceClient getAceClient() {
		return aceClient;
	}
}
