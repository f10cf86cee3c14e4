/*
 * Turns broadcasts into alarm bookkeeping or wakeful service starts. Setup actions and boot cancel
 * and re-register inexact repeating alarms, whose PendingIntents broadcast the alarm actions
 * handled here. Those alarm actions start a service in the app's own package with a schedule type
 * extra. Each alarm is identified by its action plus a fixed request code.
 */
package com.nhn.android.alarm.scheduler;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.nhn.android.alarm.ScheduleAppUpdateUtil;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.util.Calendar;
import java.util.Random;

public class ScheduledAlarmReceiver extends WakefulBroadcastReceiver implements
		SchedulerConstants {

	private static final String TAG = "ScheduledAlarmReceiver";
	/**
	 * Set at the start of each onReceive, because the alarm helpers read the context from here
	 * rather than taking a parameter.
	 */
	private Context context = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		String action = intent.getAction();

		NLogger.d("anatol", action + " scheduleType = "
				+ intent.getStringExtra(KEY_SCHEDULE_TYPE));

		if (ACTION_SCHEDULE_SERVICE_START.equals(action)) {
			// 수집서비스에 대한 스케줄링 등록
			initAppCollectAndAppstoreUpdateAlarm();

		}

		else if (ACTION_SCHEDULE_SERVICE_APP_UPDATE.equals(action)) {
			// 업데이트 알림에 대한 스케줄링 등록
			setAppUpdateAlarm();

		}

		else if (ACTION_ALARM_APP_COLLECT.equals(action)) {
			// 수집서비스 스케줄링 알람이 수신되었을 때 서비스를 기동
			startService(context, ACTION_SCHEDULE_SERVICE_APP_COLLECT, "");

		}

		else if (ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT.equals(action)) {

			// Starts the update service only with wifi, battery above 30 percent, and the
			// keyWifiUpdate preference on, which defaults to true when unset.
			if (ScheduleAppUpdateUtil.isPreAppDownloading() == true
					&& StorePreferenceManager.getBooleanValue(
							"keyWifiUpdate", true)) {
				startService(context,
						ACTION_SCHEDULE_SERVICE_APPSTORE_UPDATE_COLLECT, "");
			}

		}

		else if (ACTION_ALARM_APP_UPDATE_NOTI.equals(action)) {
			// 업데이트 노티 스케줄링 알람이 수신되었을 때 서비스를 기동
			startService(context, ACTION_SCHEDULE_SERVICE_UPDATE_COLLECT,
					VALUE_SCHEDULE_TYPE_NOTI);

		}

		else if (ACTION_ALARM_APP_UPDATE_BADGE.equals(action)) {
			// 업데이트 뱃지 스케줄링 알람이 수신되었을 때 서비스를 기동
			startService(context, ACTION_SCHEDULE_SERVICE_UPDATE_COLLECT,
					VALUE_SCHEDULE_TYPE_BADGE);
		}

		else if (action.equals(ACTION_APP_UPDATE_CANCEL)) {
			cancelAppUpdateAlarm();
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			initAppCollectAndAppstoreUpdateAlarm();
			setAppUpdateAlarm();
		} else if (ACTION_WIFI_APK_DOWNLOAD_RETRY.equals(action)) {

			// The wifi retry reuses the badge schedule type for the update collect service.
			startService(context, ACTION_SCHEDULE_SERVICE_UPDATE_COLLECT, VALUE_SCHEDULE_TYPE_BADGE);
		}

	}

	/**
	 * Cancels before setting so each request code holds a single alarm whose first trigger counts
	 * from now.
	 */
	private void initAppCollectAndAppstoreUpdateAlarm() {
		cancelAlarmAppCollect();
		cancelAlarmAppstoreUpdate();
		setAlarmAppCollect();
		setAlarmAppstoreUpdate();
	}

	private void setAlarmAppstoreUpdate() {
		alarmStartSetting(ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT,
				AlarmManager.ELAPSED_REALTIME_WAKEUP, ALARM_REQUEST_APPSTORE_UPDATE);
	}

	private void setAlarmAppCollect() {
		alarmStartSetting(ACTION_ALARM_APP_COLLECT,
				AlarmManager.ELAPSED_REALTIME_WAKEUP, ALARM_REQUEST_APP_COLLECT);
	}

	private void cancelAlarmAppstoreUpdate() {
		alarmCancel(ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT,
				ALARM_REQUEST_APPSTORE_UPDATE);
	}

	private void cancelAlarmAppCollect() {
		alarmCancel(ACTION_ALARM_APP_COLLECT, ALARM_REQUEST_APP_COLLECT);
	}

	/**
	 * startWakefulService holds a wake lock until the service completes the wakeful intent.
	 */
	private void startService(Context context, String action, String scheduleType) {
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(action);
		serviceIntent.setPackage(context.getPackageName());
		serviceIntent.putExtra(KEY_SCHEDULE_TYPE, scheduleType);
		startWakefulService(context, serviceIntent);
	}

	private void cancelAppUpdateAlarm() {
		alarmCancel(ACTION_ALARM_APP_UPDATE_NOTI, ALARM_REQUEST_NOTI_CODE);
		alarmCancel(ACTION_ALARM_APP_UPDATE_BADGE, ALARM_REQUEST_BADGE_CODE);
	}

	/**
	 * Noti and badge use ELAPSED_REALTIME, which does not wake the device, so they fire at its
	 * next wake. The collection alarms use the wakeup type.
	 */
	private void setAppUpdateAlarm() {
		cancelAppUpdateAlarm();
		alarmStartSetting(ACTION_ALARM_APP_UPDATE_NOTI,
				AlarmManager.ELAPSED_REALTIME, ALARM_REQUEST_NOTI_CODE);
		alarmStartSetting(ACTION_ALARM_APP_UPDATE_BADGE,
				AlarmManager.ELAPSED_REALTIME, ALARM_REQUEST_BADGE_CODE);
	}

	private boolean isTestMode() {
		return AppstoreAppConfig.getInstance().isTestMode();
	}

	/**
	 * The first trigger comes one interval after now on the elapsed-realtime clock, then repeats
	 * at that interval. For example, appstore update fires after 3 hours, or after 10 minutes in
	 * test mode, where the other actions use 30 minutes. Any other action returns null, and no
	 * alarm is set.
	 */
	private SchedulingPattern makeScheduling(String intentAction) {
		SchedulingPattern schedule = null;
		// 시작 시간에 대한 기준
		long triggeratTime = SystemClock.elapsedRealtime();

		long intervalTime;

		if (TextUtils.equals(intentAction, ACTION_ALARM_APP_COLLECT)) {
			intervalTime = isTestMode() ? 1000 * 60 * 30
					: INTERVAL_APP_COLLECT;
		}

		else if (TextUtils.equals(intentAction,
				ACTION_ALARM_APPSTORE_APP_UPDATE_COLLECT)) {
			intervalTime = isTestMode() ? 1000 * 60 * 10
					: INTERVAL_APPSTORE_UPDATE;
		}

		else if (TextUtils.equals(intentAction, ACTION_ALARM_APP_UPDATE_NOTI)) {
			intervalTime = isTestMode() ? 1000 * 60 * 30 : INTERVAL_APP_UPDATE_NOTI;
		}

		else if (TextUtils.equals(intentAction, ACTION_ALARM_APP_UPDATE_BADGE)) {
			intervalTime = isTestMode() ? 1000 * 60 * 30 : INTERVAL_APP_UPDATE_BADGE;
		}

		else {
			return null;
		}

		schedule = new SchedulingPattern(triggeratTime + intervalTime,
				intervalTime);

		return schedule;
	}

	/**
	 * Returns milliseconds between the current second of the minute and one hour past it. For
	 * example, at second 12 the range is 12 to 3,600,012.
	 */
	public static long getRandomTime() {
		Calendar cal = Calendar.getInstance();
		long value = 0;

		int min = cal.get(Calendar.SECOND);
		int max = 1000 * 60 * 60 + cal.get(Calendar.SECOND);
		value = ScheduledAlarmReceiver.nextLong(min, max);

		return value;
	}

	/**
	 * Blends the two bounds with a random fraction, adds the fraction itself, then truncates. For
	 * example, fraction 0.5 on 0..100 gives 50.5, which becomes 50. If lowerRange is not below
	 * upperRange, it returns the wall-clock time instead.
	 */
	public static long nextLong(long lowerRange, long upperRange) {
		long returnVal = 0;

		if (lowerRange >= upperRange) {
			return System.currentTimeMillis();
		}

		Random random = new Random();
		double fraction = random.nextDouble();
		returnVal = (long) (fraction * upperRange + (1 - fraction)
				* lowerRange + fraction);

		return returnVal;
	}

	@SuppressLint("InlinedApi")
	private void alarmStartSetting(String intentAction, int alarmType,
			int requetCode) {
		if (!TextUtils.isEmpty(intentAction)) {
			Intent intent = new Intent(intentAction);
			AlarmManager am = (AlarmManager) this.context
					.getSystemService(Context.ALARM_SERVICE);
			// FLAG_UPDATE_CURRENT reuses a PendingIntent with the same action and request code, so
			// setting again replaces the earlier alarm rather than adding one.
			PendingIntent pi = PendingIntent.getBroadcast(this.context,
					requetCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			SchedulingPattern pattern = makeScheduling(intentAction);

			if (pattern != null) {
				long triggeratTime = pattern.getTriggeratTime();
				long interval = pattern.getIntervalTime();
				am.setInexactRepeating(alarmType, triggeratTime,
						interval, pi);
			}
		}
	}

	private void alarmCancel(String task, int requetCode) {
		AlarmManager am = (AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(task);
		// FLAG_NO_CREATE yields null when no matching PendingIntent exists, meaning there is
		// nothing to cancel.
		PendingIntent olderPendingIntent = PendingIntent.getBroadcast(context,
				requetCode, intent, PendingIntent.FLAG_NO_CREATE);
		if (olderPendingIntent == null)
			return;

		PendingIntent newPendingIntent = PendingIntent.getBroadcast(context,
				requetCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(newPendingIntent);
	}
}
