/*
 * Logger strategy whose methods all discard their input, so Logger can be given one that prints
 * nothing. One eagerly created instance is shared through getInstance.
 */
package com.nhn.android.login.proguard;

import com.nhn.android.login.logger.Logger;

public class NullLoggerStrategy implements Logger.ILoggerStrategy {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final NullLoggerStrategy instance = new NullLoggerStrategy();

    public static Logger.ILoggerStrategy getInstance() {
        return instance;
    }

    @Override
    public void v(String tag, String msg) {
    }

    @Override
    public void i(String tag, String msg) {
    }

    @Override
    public void d(String tag, String msg) {
    }

    @Override
    public void w(String tag, String msg) {
    }

    @Override
    public void e(String tag, String msg) {
    }

    @Override
    public void write(int priority, String tag, String msg) {
    }
}
