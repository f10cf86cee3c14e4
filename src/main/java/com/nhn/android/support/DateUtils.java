/*
 * Formats elapsed time as seconds with one decimal and formats timestamps with SimpleDateFormat
 * patterns.
 */
package com.nhn.android.support;

import android.app.Activity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String YYYY_MM_dd_DATE_FORMAT = "yyyy.MM.dd";

    public static String getElaspedTime(long start, long end) {
        // Converts milliseconds to seconds. For example, start 1000 and end 3456 give 2.456, which
        // prints as "2.5" with the default locale's decimal mark.
        float elaspedTime = (end - start) / 1000F;
        return String.format("%.1f", elaspedTime);
    }

    public static void showElaspedTime(Activity activity, long start, long end) {
        // No toast is shown for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, getElaspedTime(start, end), Toast.LENGTH_LONG).show();
        }
    }

    public static String getFormattedDate(long time) {
        return getFormattedDate(time, YYYY_MM_dd_DATE_FORMAT);
    }

    public static String getFormattedDate(long time, String format) {
        // A new formatter is created on each call, using the default locale and time zone.
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(new Date(time));
    }

}
