/*
 * Constants shared across the scheduler: intent actions linking alarms, the receiver and services,
 * the schedule type extra and its values, PendingIntent request codes, and repeat intervals in
 * milliseconds.
 */
package com.nhn.android.alarm.scheduler;

import android.app.AlarmManager;

public interface SchedulerConstants {

	/**
	 * Extra key carrying noti or badge when starting update collect. Other service starts put an
	 * empty string under it.
	 */
	String KEY_SCHEDULE_TYPE = "schedule_type";
    String ACTION_APP_UPDATE_CANCEL = "com.nhn.android.appstore.alarm.update_cancel";
	String ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT = "com.nhn.android.appstore.alarm.appstore.update_collect";
	
	String ACTION_ALARM_APP_COLLECT = "com.nhn.android.appstore.alarm.app_collect";
	String ACTION_SCHEDULE_SERVICE_APP_COLLECT = "com.nhn.android.appstore.service.app_collect";
	String ACTION_SCHEDULE_SERVICE_APPSTORE_UPDATE_COLLECT = "com.nhn.android.appstore.service.appstore.update_collect";
	
	String ACTION_SCHEDULE_SERVICE_START = "android.intent.action.start";
	String ACTION_SCHEDULE_SERVICE_UPDATE_COLLECT = "com.nhn.android.appstore.service.update_collect";
	String ACTION_SCHEDULE_SERVICE_APP_UPDATE = "com.nhn.android.appstore.service.update";
    String ACTION_WIFI_APK_DOWNLOAD_RETRY = "com.nhn.android.appstore.service.wifi_apk_download_retry"; // wifi->3g Retry 처리를 위해 broadcast 타고들어오는 intent action
	
	String ACTION_ALARM_UPDATE_COLLECT = "com.nhn.android.appstore.alarm.update_collect";
	
	String ACTION_ALARM_APP_UPDATE_NOTI = "com.nhn.android.appstore.service.update_noti";
	String ACTION_ALARM_APP_UPDATE_BADGE = "com.nhn.android.appstore.service.update_badge";
	String VALUE_SCHEDULE_TYPE_NOTI = "noti";
	String VALUE_SCHEDULE_TYPE_BADGE = "badge";
	
	int STANDARD_TIME = 6;
    /**
     * Each alarm has its own request code, so its PendingIntent can be found and canceled apart
     * from the others.
     */
    int ALARM_REQUEST_NOTI_CODE = 1000;
    int ALARM_REQUEST_BADGE_CODE = 2000;
    int ALARM_REQUEST_APPSTORE_UPDATE = 10000;
	int ALARM_REQUEST_APP_COLLECT = 20000;
	
	// 하루 24시간 
	long INTERVAL_APP_COLLECT = AlarmManager.INTERVAL_DAY;
	// 3시간 주기
	long INTERVAL_APPSTORE_UPDATE =  AlarmManager.INTERVAL_HOUR * 3;
	// 하루 24 시간 로컬 알림
	long INTERVAL_APP_UPDATE_NOTI = AlarmManager.INTERVAL_DAY;
	
	/**
	 * The badge alarm repeats every 3 hours, the same period as the appstore update collection.
	 */
	long INTERVAL_APP_UPDATE_BADGE = AlarmManager.INTERVAL_HOUR * 3;
}
