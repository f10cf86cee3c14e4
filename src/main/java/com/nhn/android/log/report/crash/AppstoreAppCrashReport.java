/*
 * Sets up Nelo application logging for the app, with server address, port and project id taken
 * from AppstoreAppConfig with built-in defaults and read once at class load. init checks the local
 * library list, initializes NeloLog, attaches common device and build fields and logs the outcome.
 * registerLoginEventListener is a separate call that keeps the Nelo user id in step with login and
 * logout.
 */
package com.nhn.android.log.report.crash;

import android.os.Build;

import com.nhn.android.appstore.common.util.AppBuild;
import com.nhn.android.appstore.common.util.AppstoreLocalUtils;
import com.nhn.android.appstore.common.util.RootChecker;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.AppstoreLoginEventListener;
import com.nhn.android.login.LoginEventCode;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginResultCode;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Arrays;

public class AppstoreAppCrashReport {

	private static final String TAG = "appstore/CrashReport";

	private static final String ADDRESS = AppstoreAppConfig.getInstance().getValue("nelo.server.address", "log-collector.example");
	/**
	 * Kept as a string and parsed with Integer.valueOf in init, so a non-numeric configured port
	 * throws there.
	 */
	private static final String PORT = AppstoreAppConfig.getInstance().getValue("nelo.server.port", "10006");
	private static final String PROJECT_ID = AppstoreAppConfig.getInstance().getValue("nelo.project.name", "AppStore");
	
	private static final AppstoreLoginEventListener neloLoginEventListener = new AppstoreLoginEventListener() {

		@Override
		public void onLoginEvent(LoginEventCode evtype, LoginResultCode result) {
			// Login sets the user id from LoginManager, logout resets it to "unknown", and other
			// events leave it unchanged.
			switch (evtype) {
			case EVENT_LOGIN:
				NeloLog.setUserID(LoginManager.getInstance().getNaverId());
				break;
			case EVENT_LOGOUT:
				NeloLog.setUserID("unknown");
				break;
			default:
				break;
			}
		}

		@Override
		public boolean onShowLoginActivity() {
			return false;
		}

		@Override
		public void onLoginCookieClear() {
		}
	};

	public static synchronized void init() {
		final String libs[] = AppstoreLocalUtils.getLocalLibraryFileNames();
		// A null library list kills the current process before any Nelo setup is attempted.
		if (libs == null) {
			android.os.Process.killProcess(android.os.Process.myPid()); // 현재 프로세스를 종료한다
			return;
		}
		
		// Nelo Application Logging 초기화 과정
		final boolean neloLogInited = NeloLog.init(AppContextHolder.get(), ADDRESS, Integer.valueOf(PORT), PROJECT_ID, AppBuild.getInstance().getVersionName(), "");
		
		// 공통 커스텀 메시지 등록
		initStaticDataForReporting();
		
		// Custom fields are registered whether or not init succeeded; a failure goes through
		// NLogger.e, which logs at every configured level.
		if (neloLogInited) {
			NLogger.i(TAG, "[NELO] NELO Log의 initialize가 성공하였습니다.");
		} else {
			NLogger.e(TAG, "[NELO] NELO Log의 initialize가 실패하였습니다.");
		}
	}
	
	private static void initStaticDataForReporting() {
		final String libs[] = AppstoreLocalUtils.getLocalLibraryFileNames();
		
		// The list is fetched again here; null gives an empty string, and otherwise the
		// List.toString form, such as "[a.so, b.so]", is stored.
		NeloLog.putCustomMessage("LOCAL_LIBRARIES", (libs != null) ? Arrays.asList(AppstoreLocalUtils.getLocalLibraryFileNames()).toString() : "");
		NeloLog.putCustomMessage("APP_VERSION", AppBuild.getInstance().getVersionName());
		NeloLog.putCustomMessage("DEVICE_ID", DeviceInfo.getHashedDeviceID());
		NeloLog.putCustomMessage("PRODUCT", Build.PRODUCT);
		NeloLog.putCustomMessage("CPU1", Build.CPU_ABI);
		NeloLog.putCustomMessage("CPU2", Build.CPU_ABI2);
		NeloLog.putCustomMessage("ROOTING", Boolean.valueOf(RootChecker.isRootAvailable()).toString());		
	}	
	
	public static void registerLoginEventListener() {
		// 로그인 이벤트를 받을 리스너 등록처리
		LoginManager.getInstance().addLoginEventListener(neloLoginEventListener);		
	}
	
}
