/*
 * Converts between Date, epoch milliseconds and text in a few fixed patterns, always with the
 * default locale. Each call builds its own SimpleDateFormat, so no formatter instance is shared
 * between threads. The parsing helpers differ on failure: toMyAppListDateFormat returns its input
 * unchanged, while toDate returns null.
 */
package com.nhn.android.appstore.common.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppstoreSimpleDateUtils {
	public static final String DOWNLOAD_START_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String NSTORE_DATABASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String MY_APP_LIST_DATE_FORMAT = "yyyy.MM.dd";
	public static final String YYYY_MM_DD_HH_MM = "yyyy.MM.dd HH:mm";

	/**
	 * Despite the name, the pattern yields eight digits with a four-digit year, with no
	 * separators.
	 */
	public static String toYYMMDD(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		return sdf.format(date);
	}

	/**
	 * 다운로드 정보를 위한 DB에 들어갈 form으로 변경한다.
	 * 
	 * @param date
	 */
	public static String toNStoreDatabaseDateFormat(Date date) {
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat(NSTORE_DATABASE_DATE_FORMAT, Locale.getDefault());
		return sdf.format(date);
	}

    /**
     * Parses text in the database pattern and rewrites it as year.month.day; null input gives an
     * empty string.
     */
    public static String toMyAppListDateFormat(String dateString) {
        String convertedDate = "";
        if (dateString == null) {
            return convertedDate;
        }

        SimpleDateFormat originDateFormat;
        originDateFormat = new SimpleDateFormat(AppstoreSimpleDateUtils.NSTORE_DATABASE_DATE_FORMAT,
                Locale.getDefault());

        try {
            // parse(String) stops where the pattern match ends, so trailing text after a valid
            // prefix is accepted and ignored.
            Date date = originDateFormat.parse(dateString);

            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat(AppstoreSimpleDateUtils.MY_APP_LIST_DATE_FORMAT,
                    Locale.getDefault());
            convertedDate = sdf.format(date);

        } catch (ParseException e) {
            // 변환할 수 없으면 원래 문자열을 그대로 반환한다.
            convertedDate = dateString;
        }

        return convertedDate;
    }
	
	public static Date toDate(String dateString, String dateFormatString) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString, Locale.getDefault());
		try {
			// Unparsable text only prints a stack trace and leaves date null, so callers must
			// check the result.
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 현재 시간을 인자로 넘긴 패턴에 맞게 표현한다.
	 * 
	 * @param dateFormatString
	 */
	public static String toStringForm(String dateFormatString) {
		SimpleDateFormat df = new SimpleDateFormat(dateFormatString, Locale.getDefault());
		Date currentTime = new Date();
		return df.format(currentTime.getTime());
	}

	/**
	 * 시간을 인자로 넘긴 패턴에 맞게 표현한다.
	 * 
	 * @param milliseconds
	 * @param dateFormatString
	 */
	public static String toStringForm(long milliseconds, String dateFormatString) {
		SimpleDateFormat df = new SimpleDateFormat(dateFormatString, Locale.getDefault());
		return df.format(new Date(milliseconds));
	}

	/**
	 * 시간을 인자로 넘긴 패턴에 맞게 표현한다.
	 * 
	 * @param milliseconds
	 * @param dateFormatString
	 */
	public static String toStringForm(String milliseconds, String dateFormatString) {
		SimpleDateFormat df = new SimpleDateFormat(dateFormatString, Locale.getDefault());
		long millis = 0;
		// Null, empty, signed or non-digit text falls back to zero, which formats as the epoch
		// instant in the device time zone; a digit string too long for a long still throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(milliseconds) && TextUtils.isDigitsOnly(milliseconds)) {
			millis = Long.parseLong(milliseconds);
		}
		return df.format(new Date(millis));
	}


}
