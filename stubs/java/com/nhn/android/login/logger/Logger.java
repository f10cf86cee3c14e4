/*
 * Stand-in for the sign-in library's logger, which can't be had here: a static front that hands
 * each message to the chosen strategy (logcat, log4j file or none).
 */
package com.nhn.android.login.logger;

import android.util.Log;

import com.nhn.android.login.proguard.Log4jLoggerStrategy;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.NullLoggerStrategy;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 로그인 라이브러리 로그. Until a strategy is chosen, messages go to logcat.
 */
public class Logger {

    /**
     * Where the messages go. The levels are those of android.util.Log.
     */
    public interface ILoggerStrategy {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);

        void write(int priority, String tag, String msg);
    }

    /**
     * Logcat strategy. The tag carries the service name so each app's lines can be told apart.
     */
    private static final ILoggerStrategy LOGCAT_STRATEGY = new ILoggerStrategy() {
        private String tagOf(String tag) {
            return "NLogin|" + LoginConfig.serviceName + "[" + tag + "]";
        }

        @Override
        public void v(String tag, String msg) {
            Log.v(tagOf(tag), String.valueOf(msg));
        }

        @Override
        public void d(String tag, String msg) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tagOf(tag), String.valueOf(msg));
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tagOf(tag), String.valueOf(msg));
        }

        @Override
        public void write(int priority, String tag, String msg) {
            Log.println(priority, tagOf(tag), String.valueOf(msg));
        }
    };

    private static volatile ILoggerStrategy strategy = LOGCAT_STRATEGY;

    public static void enableDefaultLogging() {
        strategy = LOGCAT_STRATEGY;
    }

    /**
     * Writes to a log4j file of at most maxFileSize bytes, split over maxBackupSize + 1 files.
     * Throws when log4j is missing or the file can't be set up; the strategy is then unchanged.
     */
    public static void enableFileLogging(String filePath, long maxFileSize, int maxBackupSize) throws Exception {
        Log4jLoggerStrategy log4jStrategy = Log4jLoggerStrategy.getInstance();
        log4jStrategy.configureFileLogging(filePath, maxFileSize, maxBackupSize);
        strategy = log4jStrategy;
    }

    public static void disableLogging() {
        strategy = NullLoggerStrategy.getInstance();
    }

    public static void d(String tag, String msg) {
        strategy.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        strategy.d(tag, msg);
    }

    public static void debugLog(String tag, String msg) {
        strategy.d(tag, msg);
    }

    /**
     * Check-point lines that trace the library's steps; written at verbose level.
     */
    public static void c(String tag, String msg) {
        strategy.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        strategy.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        strategy.e(tag, msg);
    }

    public static void a(Exception e) {
        printStackTrace(e);
    }

    public static void logException(Exception e) {
        strategy.e("Exception", String.valueOf(e));
    }

    public static void printStackTrace(Exception e) {
        if (e == null) {
            return;
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        strategy.e("Exception", writer.toString());
    }
}
