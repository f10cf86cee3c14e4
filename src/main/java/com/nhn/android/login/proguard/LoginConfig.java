/*
 * Global settings and login state kept as public static fields with no synchronization, which
 * other classes read and write directly. For example, serviceName goes into the svc query
 * parameter and into log tags, and verboseLogging turns on extra debug output in the URL builders.
 */
package com.nhn.android.login.proguard;

public class LoginConfig {
	public static boolean verboseLogging = false;

	/**
	 * Read at each use, so a change affects the URLs and log tags built after it.
	 */
	public static String serviceName = "defaultsvc";
	public static String defaultVersion = "001";
	public static boolean useSecureSession = true;
	public static String clientUrlScheme = "client://%s.android";
	public static boolean cookieSyncEnabled = false;
	public static boolean sslEnabled = true;
	public static int timeoutMillis = 10000;

	public static boolean logFileEnabled = false;

	public static int errorCode = 0;
	public static int loginState = 0;
	public static int loginType = 0;
	public static int loginStep = 0;

	public static boolean forceRefresh = false;

	public static String charsetName = "UTF-8";

	/**
	 * These class references stay null until something assigns them.
	 */
	public static Class<?> cookieSyncClass = null;
	public static Class<?> cookieManagerClass = null;
	public static Class<?> webViewClass = null;
	public static Class<?> loggerClass = null;
	public static Class<?> activityClass = null;
	public static Class<?> handlerClass = null;

	public static boolean orientationLocked = false;
	public static int orientation = 0;
	public static boolean enabled = true;
}
