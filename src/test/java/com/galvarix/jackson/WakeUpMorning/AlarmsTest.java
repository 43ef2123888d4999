/*
 * Robolectric tests of Alarms, which stores alarms through the content resolver and schedules the
 * next one with AlarmManager. They check adding, editing, enabling and deleting rows against the
 * scheduled alarm, calculateAlarm's rules for past times, hour 24 and repeat days, snooze
 * precedence, and the boot and time-change broadcasts. The two static helpers are also used by the
 * other test classes: addAlarm inserts a row and sets its values, and scheduledAlarm decodes the
 * alarm carried by the next scheduled PendingIntent.
 */
package com.galvarix.jackson.WakeUpMorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final ShadowAlarmManager alarmManager = shadowOf(am);

	/**
	 * Shorthand for alarms with no app to start afterwards, stored as "".
	 */
	static int addAlarm(Context context, boolean enabled, int hour, int minutes, int days, String label, int offmode) {
		return addAlarm(context, enabled, hour, minutes, days, label, offmode, "");
	}

	static int addAlarm(Context context, boolean enabled, int hour, int minutes, int days, String label, int offmode,
			String appstarter) {
		// The id is the second path segment of the URI returned for the new row.
		// SetAlarmActivityTest reads the same id with getLastPathSegment.
		int id = Integer.parseInt(Alarms.addAlarm(context.getContentResolver()).getPathSegments().get(1));
		// Every helper alarm has vibrate on and the alert "silent", so firing it in tests plays
		// nothing.
		Alarms.setAlarm(context, id, enabled, hour, minutes, new Alarm.DaysOfWeek(days), true, label,
				"silent", offmode, appstarter);
		return id;
	}

	/** The alarm that the scheduled broadcast carries, as AlarmReceiver reads it. */
	static Alarm scheduledAlarm(ShadowAlarmManager alarmManager) {
		// The shadow keeps the intent the PendingIntent was built with, which holds the raw alarm
		// bytes.
		Intent intent = shadowOf(alarmManager.peekNextScheduledAlarm().operation).getSavedIntent();
		byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
		Parcel in = Parcel.obtain();
		in.unmarshall(data, 0, data.length);
		// unmarshall leaves the position at the end of the data; it must be reset to 0, or
		// createFromParcel would read nothing valid.
		in.setDataPosition(0);
		Alarm alarm = Alarm.CREATOR.createFromParcel(in);
		in.recycle();
		return alarm;
	}

	/**
	 * Writes the stored time column directly, bypassing Alarms, to fake alarms that were due in
	 * the past.
	 */
	private void setStoredTime(int id, long time) {
		ContentValues values = new ContentValues();
		values.put(Alarm.ALARM_TIME, time);
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.CONTENT_URI, id), values, null, null);
	}

	@Test
	public void addEditEnableDeleteChangeRowsAndSchedule() {
		// 0x1f sets bits 0 to 4, Monday to Friday, since bit 0 is Monday.
		int id = addAlarm(context, true, 7, 30, 0x1f, "work", 1);
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
		assertTrue(alarm.enabled);
		assertEquals(7, alarm.hour);
		assertEquals(30, alarm.minutes);
		assertEquals(0x1f, alarm.daysOfWeek.getCoded());
		assertEquals("work", alarm.label);
		// An alert stored as "silent" reads back as a null Uri.
		assertNull(alarm.alert);
		assertEquals(1, alarm.offmode);
		assertEquals(id, scheduledAlarm(alarmManager).id);
		// The scheduled trigger is exactly the time calculateAlarm gives for the same hour, minute
		// and days.
		assertEquals(Alarms.calculateAlarm(7, 30, alarm.daysOfWeek).getTimeInMillis(),
				alarmManager.peekNextScheduledAlarm().triggerAtTime);

		// Disabling the only alarm removes the scheduled alarm; enabling it schedules it again.
		Alarms.enableAlarm(context, id, false);
		assertFalse(Alarms.getAlarm(context.getContentResolver(), id).enabled);
		assertNull(alarmManager.peekNextScheduledAlarm());

		Alarms.enableAlarm(context, id, true);
		assertEquals(id, scheduledAlarm(alarmManager).id);
		Alarms.deleteAlarm(context, id);
		assertNull(Alarms.getAlarm(context.getContentResolver(), id));
		assertNull(alarmManager.peekNextScheduledAlarm());
	}

	@Test
	public void calculateAlarmRules() {
		Calendar now = Calendar.getInstance();
		// A time already past today is tomorrow's.
		int pastHour = now.get(Calendar.HOUR_OF_DAY);
		Calendar c = Alarms.calculateAlarm(pastHour, now.get(Calendar.MINUTE), new Alarm.DaysOfWeek(0));
		assertTrue(c.getTimeInMillis() > now.getTimeInMillis());
		assertTrue(c.getTimeInMillis() <= now.getTimeInMillis() + 24 * 3600 * 1000L);
		assertEquals(pastHour, c.get(Calendar.HOUR_OF_DAY));

		// Hour 24 (the quick timer after 23:xx) is tomorrow's 00:mm.
		Calendar tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		// Hour 24 rolls over into the next day. For example, 24:05 becomes tomorrow at 00:05.
		c = Alarms.calculateAlarm(24, 5, new Alarm.DaysOfWeek(0));
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, c.get(Calendar.MINUTE));

		// A repeating alarm waits for its day: bit 0 is Monday.
		Calendar inThreeDays = (Calendar) now.clone();
		inThreeDays.add(Calendar.DAY_OF_YEAR, 3);
		// Calendar's DAY_OF_WEEK runs Sunday=1 to Saturday=7, and (d + 5) % 7 maps it to the
		// alarm's bits. For example, Monday 2 gives 0, Wednesday 4 gives 2 and Sunday 1 gives 6.
		int bit = (inThreeDays.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c = Alarms.calculateAlarm(12, 0, new Alarm.DaysOfWeek(1 << bit));
		assertEquals(inThreeDays.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
		assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void snoozeWinsOverALaterAlarmUntilCleared() {
		// Two hours ahead of the current hour, wrapping at 24 (hour 23 gives 1), so this alarm
		// fires well after the 10-minute snooze.
		int id = addAlarm(context, true, (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24, 0, 0, "", 0);
		long alarmTime = alarmManager.peekNextScheduledAlarm().triggerAtTime;
		long snoozeTime = System.currentTimeMillis() + 10 * 60 * 1000L;
		// The snoozed alarm is disabled, so only the snooze can put its id on the schedule.
		int other = addAlarm(context, false, 0, 0, 0, "", 0);

		// The earlier snooze wins over the enabled alarm, and the scheduled broadcast carries the
		// snoozed alarm's id.
		Alarms.saveSnoozeAlert(context, other, snoozeTime);
		assertEquals(snoozeTime, alarmManager.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(other, scheduledAlarm(alarmManager).id);

		// Only the snoozed alarm's own id clears it.
		Alarms.disableSnoozeAlert(context, id);
		Alarms.setNextAlert(context);
		assertEquals(snoozeTime, alarmManager.peekNextScheduledAlarm().triggerAtTime);

		// Saving id -1 with time -1 clears the snooze, and the alarm's own time is scheduled
		// again.
		Alarms.saveSnoozeAlert(context, -1, -1);
		assertEquals(alarmTime, alarmManager.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void bootClearsSnoozeDisablesExpiredOneOffsAndSchedules() {
		int oneOff = addAlarm(context, true, 6, 0, 0, "", 0);
		int repeating = addAlarm(context, true, 6, 0, 0x7f, "", 0);
		long past = System.currentTimeMillis() - 60 * 60 * 1000L;
		// Both alarms are made due an hour ago, and a snooze is pending for the one-off alarm
		// before the boot broadcast.
		setStoredTime(oneOff, past);
		setStoredTime(repeating, past);
		Alarms.saveSnoozeAlert(context, oneOff, System.currentTimeMillis() + 1000L);

		// The boot broadcast is only delivered once the main looper idles.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// After boot, the expired one-off alarm is off and its snooze is gone. The repeating alarm
		// is enabled and rescheduled for its next 06:00.
		assertFalse(Alarms.getAlarm(context.getContentResolver(), oneOff).enabled);
		assertTrue(Alarms.getAlarm(context.getContentResolver(), repeating).enabled);
		assertEquals(repeating, scheduledAlarm(alarmManager).id);
		assertEquals(Alarms.calculateAlarm(6, 0, new Alarm.DaysOfWeek(0x7f)).getTimeInMillis(),
				alarmManager.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void timeChangeReschedules() {
		int id = addAlarm(context, true, 6, 0, 0x7f, "", 0);
		// Cancelling the PendingIntent in AlarmManager itself fakes a lost schedule without
		// changing any row.
		am.cancel(alarmManager.peekNextScheduledAlarm().operation);
		assertNull(alarmManager.peekNextScheduledAlarm());

		// A time-change broadcast must restore the schedule from the stored alarms.
		context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(id, scheduledAlarm(alarmManager).id);
	}
}
