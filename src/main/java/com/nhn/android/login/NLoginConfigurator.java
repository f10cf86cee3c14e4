package com.nhn.android.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountTypeConfig;
import com.nhn.android.login.proguard.CacheDirectory;
import com.nhn.android.login.proguard.DeferredActions;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Executor;

/**
 * 로그인 라이브러리 사용을 위한 설정.
 * 
 */
public final class NLoginConfigurator {

    /**
     * 검색 앱과 현재 앱의 패키지 정보, 로그인/OAuth 모듈 버전을 로그로 남긴다.
     */
    private static void logEnvironmentInfo(final Context context) {
        // The search app and this app are both checked; a missing package logs an error and the
        // loop moves on.
        String[] packageNames = {"com.nhn.android.search", context.getPackageName()};
        for (int i = 0; i < packageNames.length; i++) {
            String packageName = packageNames[i];
            PackageInfo packageInfo;
            try {
                // GET_GIDS fills gids; when it is null the log shows "no-access".
                packageInfo = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("NaverLogin|" + LoginConfig.serviceName, "[" + packageName + "] not installed");
                continue;
            }
            if (packageInfo != null) {
                Log.i("NaverLogin|" + LoginConfig.serviceName,
                        new StringBuilder("[").append(packageName).append("] Version:").append(packageInfo.versionCode)
                        .append(", versionName:").append(packageInfo.versionName).append(", gid:")
                        .append(packageInfo.gids != null ? Arrays.toString(packageInfo.gids) : "no-access")
                        .append(", pid:").append(android.os.Process.myPid()).append(", uid:")
                        .append(packageInfo.applicationInfo.uid).toString());
            } else {
                Log.e("NaverLogin|" + LoginConfig.serviceName, "[" + packageName + "] not installed");
            }
        }
        Log.i("NaverLogin|" + LoginConfig.serviceName, "[LoginModule] Version:5.2.9");
        Log.i("NaverLogin|" + LoginConfig.serviceName, "[OAuthModule] " + getOAuthModuleInfo(context));
    }

    /**
     * 로그인 라이브러리의 파일 로깅을 켜거나 끈다.
     */
    private static void configureLogging(final Context context, final boolean loggingEnabled) {
        // Fallback name in case the per-process name below fails. Example: pid 1234 gives
        // "<cache>naverloginlib.1234.log", so each process writes its own file.
        String logPath = new StringBuilder(String.valueOf(CacheDirectory.getPath(context))).append("naverloginlib.log").toString();
        try {
            logPath = new StringBuilder(String.valueOf(CacheDirectory.getPath(context))).append("naverloginlib.")
                    .append(android.os.Process.myPid()).append(".log").toString();
        } catch (Exception e) {
            Logger.logException(e);
        }
        // 1048576 bytes is 1 MB when verbose, otherwise 65536 bytes (64 KB).
        long maxFileSize = LoginConfig.verboseLogging ? 1048576 : 65536;
        if (loggingEnabled) {
            Log.d("LoginConfigurator", "logging on-----");
            try {
                // Log4j 가 없으면 기본 로깅을 사용한다.
                Class.forName("org.apache.log4j.Logger");
                Class.forName("de.mindpipe.android.logging.log4j.LogConfigurator");
                Logger.enableFileLogging(logPath, maxFileSize, 1);
            } catch (Exception e) {
                Logger.enableDefaultLogging();
                Logger.error("LoginConfigurator", e.toString());
            }
        } else {
            Logger.debug("LoginConfigurator", "logging off-----");
            Logger.disableLogging();
        }
    }

    /**
     * OAuth 모듈의 버전과 인텐트 사용 가능 여부를 문자열로 돌려준다.
     */
    private static String getOAuthModuleInfo(final Context context) {
        // Boxed Booleans print as "true" or "false" in the result string.
        Boolean firstIntentEnabled = false;
        Boolean secondIntentEnabled = false;
        String version = "0.0.0";
        try {
            // Reflection avoids a compile-time dependency. If the module is absent, the version
            // stays "0.0.0".
            Method method = Class.forName("com.nhn.android.naverlogin.OAuthLogin").getMethod("getVersion");
            if (method != null) {
                version = (String) method.invoke(null);
            } else {
                version = "0.0.0";
            }
        } catch (Exception e) {
            // OAuth 모듈이 없으면 기본 버전을 사용한다.
        }
        // With no module present, the intent checks are skipped and both report false.
        if (!"0.0.0".equalsIgnoreCase(version)) {
            try {
                firstIntentEnabled = DeviceAppInfo.isOAuthIntentEnabled(context);
                secondIntentEnabled = DeviceAppInfo.isOAuth2ndIntentEnabled(context);
            } catch (Exception e) {
                // 확인할 수 없으면 false 로 둔다.
            }
        }
        return "Version:" + version + ", enabled: (1st:" + firstIntentEnabled + ", 2nd:" + secondIntentEnabled + ")";
    }

    /**
     * 서비스, 버저닝, 로깅 등에 대한 기본 설정을 한다.
     * 
     * @param context
     *            애플리케이션 내의 Context 또는 Activity 객체.
     * @param serviceName
     *            로그인 라이브러리가 사용된 애플리케이션의 <b>이름</b>
     * @param defaultVersion
     *            네이버 로그인 API 버전
     * @param cookieSyncEnabled
     *            Cookie 동기화 여부. 즉, bcookie를 사용할 것인가를 지정한다.
     * @param loggingEnabled
     *            로깅 여부를 설정한다.
     */
    public static void setConfiguration(
            final Context context, final String serviceName, final String defaultVersion,
            final Boolean cookieSyncEnabled,
            final Boolean loggingEnabled) {

        Logger.info("LoginConfigurator", "----- setConfiguration ----- (pid:" + android.os.Process.myPid() + ")");
        // A null or empty argument keeps the previous LoginConfig value.
        if (serviceName != null && serviceName.length() > 0) {
            LoginConfig.serviceName = serviceName;
        }
        if (defaultVersion != null && defaultVersion.length() > 0) {
            LoginConfig.defaultVersion = defaultVersion;
        }

        // Both Boolean arguments are unboxed here and below, so null throws a
        // NullPointerException.
        configureLogging(context, loggingEnabled);
        logEnvironmentInfo(context);
        DeferredActions.init(context);

        // This only ever sets the flag to true; passing false does not clear an earlier true.
        if (cookieSyncEnabled) {
            LoginConfig.cookieSyncEnabled = true;
        }
        // A bcookie is created only if none exists yet.
        if (cookieSyncEnabled && !CookieUtil.isExistBCookie()) {
            CookieUtil.setBCookie(context, serviceName, false);
        }

    }

    /**
     * 서비스, 버저닝, 로깅 등에 대한 기본 설정을 한다.
     * <p>
     * verboseLogging 이 true 이면 로깅을 켠다.
     */
    public static void setConfiguration(
            final Context context, final String serviceName, final String defaultVersion,
            final Boolean cookieSyncEnabled,
            final Boolean loggingEnabled, final Boolean verboseLogging) {
        // This must be set before the call, because configureLogging reads it to choose the file
        // size limit. Verbose forces logging on; otherwise loggingEnabled decides.
        LoginConfig.verboseLogging = verboseLogging;
        setConfiguration(context, serviceName, defaultVersion, cookieSyncEnabled, (verboseLogging) ? Boolean.TRUE
                : loggingEnabled);
    }

    public static void setUseTransitionAnimation(final int errorCode, final int loginState, final int loginType, final int loginStep,
            final boolean isLoadComplete) {
        // logFileEnabled is set to true unconditionally, and each argument is copied into its
        // LoginConfig field.
        LoginConfig.logFileEnabled = true;
        LoginConfig.errorCode = errorCode;
        LoginConfig.loginState = loginState;
        LoginConfig.loginType = loginType;
        LoginConfig.loginStep = loginStep;
        LoginConfig.forceRefresh = isLoadComplete;
    }

    /**
     * 계정 타입이름을 설정한다.
     * 
     * @param accountTypeName
     *            계정 타입 이름. null 이거나 비어 있으면 무시한다.
     */
    public static void setAccountTypeName(final String accountTypeName) {
        // Null or empty names are ignored; both fields take the same value.
        if (accountTypeName != null && accountTypeName.length() > 0) {
            AccountTypeConfig.accountType = accountTypeName;
            AccountTypeConfig.accountTypeName = accountTypeName;
        }
    }

    /**
     * 화면 방향을 고정한다.
     */
    public static void lockOrientation(final int orientation) {
        // releaseOrientation clears only orientationLocked; orientation keeps this value.
        LoginConfig.orientationLocked = true;
        LoginConfig.orientation = orientation;
    }

    /**
     * 화면 방향 고정을 해제한다.
     * 
     * @see #lockOrientation(int)
     */
    public static void releaseOrientation() {
        LoginConfig.orientationLocked = false;
    }

    /**
     * 애플리케이션별 커스터마이징을 위한 Activity 정보.
     */
    public static void replaceLoginActivities(final Class<?> cookieSyncClazz, final Class<?> cookieManagerClazz,
            final Class<?> webViewClazz, final Class<?> loggerClazz, final Class<?> loginClazz, final Class<?> messageClazz) {
        // Each call overwrites all six fields, so pass every class again even if it is unchanged.
        LoginConfig.cookieSyncClass = cookieSyncClazz;
        LoginConfig.cookieManagerClass = cookieManagerClazz;
        LoginConfig.webViewClass = webViewClazz;
        LoginConfig.loggerClass = loggerClazz;
        LoginConfig.activityClass = loginClazz;
        LoginConfig.handlerClass = messageClazz;
    }

    /**
     * 연결 타임아웃을 설정한다.
     * 
     * @param timeout
     *            타임아웃 시간.
     */
    public static void setTimeout(final int timeout) {
        // Stored as given, with no range check.
        LoginConfig.timeoutMillis = timeout;
    }

    /**
     * 그룹 아이디 사용 여부.
     * 
     * @param isGroupId
     *            그룹 아이디 적용 여부.
     */
    public static void setUseGroupId(final boolean isGroupId) {
        // The flag is stored in LoginConfig.sslEnabled.
        LoginConfig.sslEnabled = isGroupId;
    }

    /**
     * 로그인 라이브러리의 비동기 처리에 사용할 Executor 를 설정한다.
     * 
     * @param service
     *            작업 스레드
     */
    public static void setAsyncTaskExecutor(final Executor service) {
        // The executor is handed straight to DeferredActions.
        DeferredActions.setExecutor(service);
    }
}
