package com.galvarix.jackson.WakeUpMorning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Reads and writes alarms through AlarmProvider and keeps the next one set in AlarmManager.
 */
public class Alarms {

	/** Action of the broadcast that AlarmManager delivers to AlarmReceiver. */
	static final String ALARM_ALERT_ACTION = "alarm_alert";

	private static final String PREFERENCES = "AlarmClock";
	private static final String PREF_SNOOZE_ID = "snooze_id";
	private static final String PREF_SNOOZE_TIME = "snooze_time";

	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(Alarm.CONTENT_URI, Alarm.COLUMNS, null, null,
				Alarm.HOUR + ", " + Alarm.MINUTES + " ASC");
	}

	/** Inserts a row with the schema's defaults; its id is path segment 1 of the uri. */
	public static Uri addAlarm(ContentResolver contentResolver) {
		return contentResolver.insert(Alarm.CONTENT_URI, new ContentValues());
	}

	public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(Alarm.CONTENT_URI, alarmId),
				Alarm.COLUMNS, null, null, null);
		Alarm alarm = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	public static void deleteAlarm(Context context, int alarmId) {
		context.getContentResolver().delete(ContentUris.withAppendedId(Alarm.CONTENT_URI, alarmId), null, null);
		setNextAlert(context);
	}

	/**
	 * Stores the alarm, re-schedules the next alert and returns when this alarm fires.
	 */
	public static long setAlarm(Context context, int id, boolean enabled, int hour, int minutes,
			Alarm.DaysOfWeek daysOfWeek, boolean vibrate, String label, String alert,
			int offmode, String appstarter) {
		long time = calculateAlarm(hour, minutes, daysOfWeek).getTimeInMillis();
		ContentValues values = new ContentValues();
		values.put(Alarm.ENABLED, enabled ? 1 : 0);
		values.put(Alarm.HOUR, hour);
		values.put(Alarm.MINUTES, minutes);
		values.put(Alarm.ALARM_TIME, enabled ? time : 0);
		values.put(Alarm.DAYS_OF_WEEK, daysOfWeek.getCoded());
		values.put(Alarm.VIBRATE, vibrate ? 1 : 0);
		values.put(Alarm.MESSAGE, label);
		values.put(Alarm.ALERT, alert);
		values.put(Alarm.OFFMODE, offmode);
		values.put(Alarm.APPSTARTER, appstarter);
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.CONTENT_URI, id),
				values, null, null);
		setNextAlert(context);
		return time;
	}

	public static void enableAlarm(Context context, int id, boolean enabled) {
		Alarm alarm = getAlarm(context.getContentResolver(), id);
		if (alarm == null) {
			return;
		}
		enableAlarmInternal(context, alarm, enabled);
		setNextAlert(context);
	}

	/** Stores the on/off state; an enabled alarm gets its next time, a disabled one none. */
	private static void enableAlarmInternal(Context context, Alarm alarm, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put(Alarm.ENABLED, enabled ? 1 : 0);
		values.put(Alarm.ALARM_TIME, enabled
				? calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis() : 0);
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.CONTENT_URI, alarm.id),
				values, null, null);
	}

	/**
	 * The next time at hour:minute on one of the repeat days (any day when none is set). An hour
	 * of 24 rolls over into the next day.
	 */
	static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_WEEK, addDays);
		}
		return c;
	}

	static String formatTime(Context context, int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		return formatTime(context, calculateAlarm(hour, minute, daysOfWeek));
	}

	static String formatTime(Context context, Calendar c) {
		String format = DateFormat.is24HourFormat(context) ? "E kk:mm" : "E h:mm aa";
		return (String) DateFormat.format(format, c);
	}

	/** An id of -1 clears the snooze. */
	static void saveSnoozeAlert(Context context, int id, long time) {
		SharedPreferences.Editor ed = context.getSharedPreferences(PREFERENCES, 0).edit();
		if (id == -1) {
			ed.remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME);
		} else {
			ed.putInt(PREF_SNOOZE_ID, id).putLong(PREF_SNOOZE_TIME, time);
		}
		ed.commit();
		setNextAlert(context);
	}

	/** Clears the snooze only when it belongs to this alarm. */
	static void disableSnoozeAlert(Context context, int id) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, 0);
		if (prefs.getInt(PREF_SNOOZE_ID, -1) == id) {
			prefs.edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME).commit();
		}
	}

	/** Turns off the one-off alarms whose time has passed. */
	static void disableExpiredAlarms(Context context) {
		Cursor cur = getAlarmsCursor(context.getContentResolver());
		long now = System.currentTimeMillis();
		while (cur.moveToNext()) {
			Alarm alarm = new Alarm(cur);
			if (alarm.enabled && !alarm.daysOfWeek.isRepeatSet() && alarm.time != 0 && alarm.time < now) {
				enableAlarmInternal(context, alarm, false);
			}
		}
		cur.close();
	}

	/**
	 * Sets the earliest enabled alarm, or the snooze when it comes first, in AlarmManager; with
	 * neither, cancels the pending alert.
	 */
	public static void setNextAlert(Context context) {
		Alarm next = null;
		long now = System.currentTimeMillis();
		Cursor cur = getAlarmsCursor(context.getContentResolver());
		while (cur.moveToNext()) {
			Alarm alarm = new Alarm(cur);
			if (!alarm.enabled) {
				continue;
			}
			if (alarm.time == 0 || alarm.daysOfWeek.isRepeatSet()) {
				alarm.time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
			}
			if (alarm.time >= now && (next == null || alarm.time < next.time)) {
				next = alarm;
			}
		}
		cur.close();

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, 0);
		int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
		if (snoozeId != -1) {
			Alarm snoozed = getAlarm(context.getContentResolver(), snoozeId);
			long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, -1);
			if (snoozed != null && (next == null || snoozeTime < next.time)) {
				snoozed.time = snoozeTime;
				next = snoozed;
			}
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class).setAction(ALARM_ALERT_ACTION);
		if (next == null) {
			am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
			return;
		}
		// AlarmReceiver rebuilds the alarm from these bytes.
		Parcel out = Parcel.obtain();
		next.writeToParcel(out, 0);
		out.setDataPosition(0);
		intent.putExtra("intent.extra.alarm_raw", out.marshall());
		out.recycle();
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, next.time, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, next.time, sender);
		}
	}
}
