package com.nhn.android.appstore.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 앱스토어에서 자주 쓰이는 날짜 관련 유틸 메소드들을 모은 클래스
 * 
 */
public class AppStoreDateUtil {



	public static final long MILLIS_PER_MINUTE = 60 * 1000;
	public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	/**
	 * 24 * 3,600,000 = 86,400,000, which fits in an int, so the cast on MILLIS_PER_HOUR keeps the
	 * product in range.
	 */
	public static final int MILLIS_PER_DAY = 24 * (int) MILLIS_PER_HOUR;

	/**
	 * inputDate가 오늘을 기준으로 얼마나 지났는지를 int 형으로 반환한다. <br/>
	 * 같은 날이면 0, 다음 날이면 1로 반환한다. 자세한 날짜는 무시한다.
	 * 
	 * @param inputDate
	 */
	public static int getDaysUntilToday(Date inputDate) {
		int daysCount = 0;

		try {
			Calendar nowCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(inputDate);

			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			endCal.set(Calendar.MILLISECOND, 999);

			// The input is moved to the last millisecond of its day, and division rounds toward
			// negative infinity. Example: yesterday's end minus now at 10:00 is about -10h, which
			// gives -1. Null input throws inside the try and returns 0.
			long diffMillis = endCal.getTimeInMillis()
					- nowCal.getTimeInMillis();
			long diffDays = (long) Math.floor((double) diffMillis / MILLIS_PER_DAY);
			daysCount = (int) diffDays;

		} catch (Exception e) {
			return daysCount;
		}
		return daysCount;
	}
}
