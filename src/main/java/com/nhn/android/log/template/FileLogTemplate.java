/*
 * Implements LogTemplate so that each level method calls write with the matching android.util.Log
 * priority. The constructor first removes any naversearch_log entry left on external storage.
 * write and both f overloads have empty bodies, so none of these calls produce output. dispose
 * closes writer when it is set.
 */
package com.nhn.android.log.template;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogTemplate implements LogTemplate {
    private static final String TAG = "appstore/FileLogTemplate";

    private FileWriter writer;

    /**
     * 생성자
     */
    @SuppressWarnings({ "unused" })
    public FileLogTemplate() {
        // The check and cleanup run only when the external storage root is writable. A plain
        // naversearch_log file is deleted. A directory has each direct child deleted and then
        // itself, and File.delete fails on a directory that is still non-empty.
        File logDir = Environment.getExternalStorageDirectory();
        Log.d(TAG, "Checking writability at " + logDir.getAbsolutePath());
        if (logDir.canWrite()) {
            Log.v(TAG, "writable is true!");
            logDir = new File(logDir, "naversearch_log");
            if (logDir.exists()) {
                Log.v(TAG, "file is exists");
                if (logDir.isFile()) {
                    logDir.delete();
                }
                // Runs after the isFile branch, so an entry just deleted as a file no longer
                // counts as a directory here.
                if (logDir.isDirectory()) {
                    Log.v(TAG, "deleting directory's file count : " + logDir.listFiles().length);

                    File[] deleteFiles = logDir.listFiles();
                    // listFiles returns null on an I/O error; the directory is then left in place.
                    if (deleteFiles != null) {
                        for (File deleteFile : deleteFiles) {
                            deleteFile.delete();
                        }
                        logDir.delete();
                    }
                }
            } else {
                Log.d(TAG, "file does not exists!");
            }
        } else {
            Log.d(TAG, "CanNOT  write");
        }
    }

    public void dispose() {
        if (writer != null) {
            try {
                writer.close();
                // Clearing the reference lets a second dispose skip closing. If close throws,
                // writer stays set.
                writer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void f(String tag, String msg) {
    }

    @Override
    public void f(String tag, String msg, Throwable tr) {
    }

    @Override
    public void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        // The Throwable is not passed on to write, so this overload logs the same as the
        // two-argument e.
        write(Log.ERROR, tag, msg);
    }

    public void write(int level, String tag, String message) {
    }
}
