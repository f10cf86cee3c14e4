/*
 * Logger strategy that writes messages to a log4j logger named "NaverLogin|" plus the service
 * name, falling back to logcat. getInstance looks that logger up by reflection, throws if log4j
 * cannot be reached, and only then hands out the single instance. configureFileLogging can set up
 * a rolling log file plus logcat output through LogConfigurator. Each log method prefixes the
 * message with the category in brackets; if the log4j call throws, the message goes to logcat
 * under a "LogcatOnly" tag instead.
 */
package com.nhn.android.login.proguard;

import android.util.Log;

import com.nhn.android.login.logger.Logger;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

public class Log4jLoggerStrategy implements Logger.ILoggerStrategy {

	/**
	 * Created eagerly, but callers can only reach it through getInstance, which resets log4jLogger
	 * on every call.
	 */
	private static Log4jLoggerStrategy INSTANCE = new Log4jLoggerStrategy();
	private static org.apache.log4j.Logger log4jLogger;
	private final String logPattern = "[%d][%-5p] %m%n";

	static {
		log4jLogger = null;
	}

	public static Log4jLoggerStrategy getInstance() throws Exception {
		try {
			@SuppressWarnings("rawtypes")
			Class log = Class.forName("org.apache.log4j.Logger");
			log.getMethod("getLogger", String.class);
			// The logger name uses LoginConfig.serviceName as it is at this call, so a later
			// change to serviceName applies only after getInstance runs again.
			log4jLogger = (org.apache.log4j.Logger) log.getMethod("getLogger", String.class).invoke(null, "NaverLogin|" + LoginConfig.serviceName);
		} catch (Exception e) {
			// Any reflection failure, such as a missing class or method, becomes this one
			// Exception, and the original cause is dropped.
			throw new Exception("[Logger] FAIL : no-exist log4j library");
		}
		return INSTANCE;
	}

	private Log4jLoggerStrategy() {

	}

	/**
	 * Maps android.util.Log priorities to log4j levels: ASSERT becomes WARN, VERBOSE becomes
	 * TRACE, and any other value falls back to DEBUG.
	 */
	private Priority toLog4jLevel(int androidLevel) {
		Priority log4jLevel;
		switch (androidLevel) {
		case Log.ASSERT:
			log4jLevel = Level.WARN;
			break;
		case Log.ERROR:
			log4jLevel = Level.ERROR;
			break;
		case Log.WARN:
			log4jLevel = Level.WARN;
			break;
		case Log.INFO:
			log4jLevel = Level.INFO;
			break;
		case Log.DEBUG:
			log4jLevel = Level.DEBUG;
			break;
		case Log.VERBOSE:
			log4jLevel = Level.TRACE;
			break;
		default:
			log4jLevel = Level.DEBUG;
			break;
		}

		return log4jLevel;
	}

	/**
	 * The parameter types are file name, backup count, maximum file size, pattern and root level,
	 * in the same order as the objects array in configureFileLogging.
	 */
	private Constructor getConfiguratorConstructor() throws RuntimeException {
		@SuppressWarnings("rawtypes")
		Class[] classes = { String.class, int.class, long.class, String.class, Level.class };

		try {
			@SuppressWarnings("rawtypes")
			Class logConfiguratorClass = Class.forName("de.mindpipe.android.logging.log4j.LogConfigurator");
			return logConfiguratorClass.getDeclaredConstructor(classes);
		} catch (Exception e) {
			throw new RuntimeException("[Logger] FAIL : no-exist android-log4j library");
		}
	}

	public void configureFileLogging(String fileName, long fileSize, int maxBackupSize) throws Exception {
		Log.d("NaverLogin|" + LoginConfig.serviceName, "[Logger] log configuration (file:" + fileName + ", filesize:" + fileSize + ", numbackupfile:" + maxBackupSize
				+ ")");

		long freeSpace = StorageUtil.getFreeSpace();

		// A negative size, or one larger than the free storage space, stops before any
		// configurator is built; the caller gets an IOException holding the path, free space and
		// size.
		if (fileSize < 0 || fileSize > freeSpace) {
			Log.d("NaverLogin|" + LoginConfig.serviceName, "[Logger] only logcat, not file - not enough free space");
			throw new IOException("filepath:" + fileName + " freespace:" + freeSpace + " filesize:" + fileSize);
		}

		LogConfigurator logconfig = null;
		try {
			// 전체 [file 용량 / (백업로그파일수+1)] 로 구성
			long maxFileSize = fileSize / (maxBackupSize + 1);
			// For example, fileSize 10000 with 4 backups gives 2000 bytes per file, but fileSize 3
			// with 4 backups gives 0, which is raised to 1. A maxBackupSize of -1 divides by zero
			// and the exception is rethrown.
			if (maxFileSize <= 0) {
				maxFileSize = 1;
			}

			// maxBackupSize is boxed to Integer here, and newInstance unboxes it to match the int
			// parameter.
			Object[] objects = {fileName, maxBackupSize, maxFileSize, logPattern, Level.ALL};
			logconfig = (LogConfigurator)getConfiguratorConstructor().newInstance(objects);
		} catch (Exception e) {
			throw e;
		}

		try {
			// The level and both appenders must be set before configure, which applies them.
			logconfig.setLevel("NaverLogin|" + LoginConfig.serviceName, Level.ALL);
			logconfig.setUseFileAppender(true);
			logconfig.setUseLogCatAppender(true);
			logconfig.configure();
			Log.d("NaverLogin|" + LoginConfig.serviceName + "|Logger", "DONE : file-log-configuration");
		} catch (Exception e) {
			// A failure at this step is logged with a hint about the external-storage write
			// permission, then rethrown.
			Log.d("NaverLogin|" + LoginConfig.serviceName + "|Logger", "set android.permission.WRITE_EXTERNAL_STORAGE (" + e.getMessage() + ")");
			throw e;
		}
	}

	@Override
	public void d(String category, String msg) {
		try {
			log4jLogger.debug("[" + category + "]" + msg);

		} catch (Exception e) {
			Log.d("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + category + "]", msg);
		}
	}

	@Override
	public void e(String category, String msg) {
		try {
			log4jLogger.error("[" + category + "]" + msg);
		} catch (Exception e) {
			Log.e("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + category + "]", msg);
		}
	}

	@Override
	public void i(String category, String msg) {
		try {
			log4jLogger.info("[" + category + "]" + msg);
		} catch (Exception e) {
			Log.i("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + category + "]", msg);
		}
	}

	@Override
	public void v(String category, String msg) {
		try {
			// v writes at log4j INFO, and only the logcat fallback uses the verbose priority.
			log4jLogger.info("[" + category + "]" + msg);
		} catch (Exception e) {
			Log.v("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + category + "]", msg);
		}
	}

	@Override
	public void w(String category, String msg) {
		try {
			log4jLogger.warn("[" + category + "]" + msg);
		} catch (Exception e) {
			Log.w("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + category + "]", msg);
		}
	}

	@Override
	public void write(int level, String category, String msg) {
		try {
			// The Android level is converted through toLog4jLevel for log4j, while the fallback
			// keeps the original Android priority.
			log4jLogger.log(toLog4jLevel(level), "[" + category + "]" + msg);

		} catch (Exception e) {
			Log.println(level, "NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + category + "]", msg);
		}
	}
}
