/*
 * Robolectric tests of what happens when an alarm fires. They cover the receiver starting the
 * alert activity and the ringing service, the ongoing notification, and turning the alarm off or
 * rescheduling it. They also cover the 30-minute stale window and the ringing service's playback,
 * vibration, volume ramp and 10-minute time-out. Alarms are created with AlarmsTest.addAlarm and
 * are either fired through the scheduled PendingIntent or handed straight to
 * AlarmReceiver.onReceive as a marshalled parcel. The ringing service is built directly with
 * Robolectric, and its private player is read by reflection.
 */
package com.galvarix.jackson.WakeUpMorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmGoesOffTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarmManager =
			shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Delivers the broadcast that Alarms scheduled, as AlarmManager would. */
	private void fireScheduled() throws Exception {
		// The next scheduled alarm is whatever Alarms last set; sending it and idling the main
		// looper runs the receiver as a real alarm would.
		alarmManager.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the same intent that the scheduled broadcast carries: action "alarm_alert" with the
	 * alarm parcelled into a byte array under "intent.extra.alarm_raw", the form
	 * AlarmsTest.scheduledAlarm decodes.
	 */
	private static Intent rawAlarmIntent(Alarm alarm) {
		Parcel out = Parcel.obtain();
		alarm.writeToParcel(out, 0);
		// marshall() copies the parcel's bytes into the extra, so the parcel can be recycled
		// before the intent is delivered.
		Intent intent = new Intent("alarm_alert").putExtra("intent.extra.alarm_raw", out.marshall());
		out.recycle();
		return intent;
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void scheduledOneOffAlarmAlertsRingsNotifiesAndTurnsOff() throws Exception {
		// Days 0 makes this a one-off alarm, which must be turned off once it fires.
		int id = AlarmsTest.addAlarm(app, true, 6, 0, 0, "wake", 0);
		fireScheduled();

		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
		// The alert screen receives the whole alarm as a parcelable extra, identified here by its
		// id.
		assertEquals(id, ((Alarm) alert.getParcelableExtra("intent.extra.alarm")).id);
		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(AlarmKlaxon.class.getName(), ring.getComponent().getClassName());
		// The notification is posted under the alarm's own id and marked ongoing.
		Notification n = shadowOf(nm).getNotification(id);
		assertEquals("wake", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// A fired one-off alarm is stored as disabled, and with no other alarm, nothing is
		// scheduled afterwards.
		assertFalse(Alarms.getAlarm(app.getContentResolver(), id).enabled);
		assertNull(alarmManager.peekNextScheduledAlarm());
	}

	@Test
	public void touchModeOpensTouchScreenAndRepeatingAlarmIsRescheduled() throws Exception {
		// 0x7f sets all seven day bits, so the alarm repeats daily; offmode 1 selects the touch
		// screen.
		int id = AlarmsTest.addAlarm(app, true, 6, 0, 0x7f, "", 1);
		fireScheduled();

		assertEquals(AlarmAlertTouchActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A repeating alarm stays enabled and is scheduled again under the same id.
		assertTrue(Alarms.getAlarm(app.getContentResolver(), id).enabled);
		assertEquals(id, AlarmsTest.scheduledAlarm(alarmManager).id);
	}

	@Test
	public void staleWindowIsThirtyMinutes() {
		int id = AlarmsTest.addAlarm(app, true, 6, 0, 0, "", 0);
		Alarm alarm = Alarms.getAlarm(app.getContentResolver(), id);
		// An alarm time 31 minutes in the past is ignored: no screen and no service start, and the
		// row stays enabled.
		alarm.time = System.currentTimeMillis() - 31 * 60 * 1000L;
		new AlarmReceiver().onReceive(app, rawAlarmIntent(alarm));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(Alarms.getAlarm(app.getContentResolver(), id).enabled);

		// At 29 minutes in the past the alarm still alerts, which places the stale cut-off between
		// 29 and 31 minutes.
		alarm.time = System.currentTimeMillis() - 29 * 60 * 1000L;
		new AlarmReceiver().onReceive(app, rawAlarmIntent(alarm));
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void ringingServicePlaysLoopingOnAlarmStreamVibratesAndRaisesVolume() {
		int id = AlarmsTest.addAlarm(app, true, 6, 0, 0, "", 0);
		Alarm alarm = Alarms.getAlarm(app.getContentResolver(), id);
		// A bundled resource URI replaces the stored "silent" alert, so the service has a sound to
		// play.
		alarm.alert = Uri.parse("android.resource://" + app.getPackageName() + "/" + RingtonePickerPreference.DEFAULT_ALARMS[1]);
		// Registers a 1000 ms duration with no preparation delay for this data source, so the
		// shadow player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm.alert), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The test relies on the implicit action resolving to exactly one service; otherwise the
		// helper returns null.
		Intent start = Util.createExplicitFromImplicitIntent(app,
				new Intent("com.galvarix.jackson.WakeUpMorning.ALARM_ALERT").putExtra("intent.extra.alarm", alarm));
		AlarmKlaxon service = Robolectric.buildService(AlarmKlaxon.class, start).create().startCommand(0, 1).get();

		// mMediaPlayer is private, so it is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
		ShadowMediaPlayer shadowPlayer = shadowOf(player);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());
		assertTrue(player.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowPlayer.getTheAudioStreamType());
		// Playback starts below half volume and rises from there.
		assertTrue(shadowPlayer.getLeftVolume() < 0.5f);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		// After 10 seconds of posted work the volume has reached full (1.0).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1f, shadowPlayer.getLeftVolume(), 0.001f);

		// Destroying the service releases the player (state END) and stops the vibration.
		service.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowPlayer.getState());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void silentAlarmPlaysNothingAndItsTimeOutSilencesNotificationAndScreen() {
		int id = AlarmsTest.addAlarm(app, true, 6, 0, 0, "", 0);
		Alarm alarm = Alarms.getAlarm(app.getContentResolver(), id);
		// The screen and the service are started directly, without the receiver. The service
		// intent carries only the alarm extra, whose alert is "silent".
		ActivityController<AlarmAlertActivity> screen = Robolectric.buildActivity(AlarmAlertActivity.class,
				new Intent(app, AlarmAlertActivity.class).putExtra("intent.extra.alarm", alarm)).setup();
		AlarmKlaxon service = Robolectric.buildService(AlarmKlaxon.class,
				new Intent().putExtra("intent.extra.alarm", alarm)).create().startCommand(0, 1).get();
		// A silent alarm creates no player at all.
		assertNull(ReflectionHelpers.getField(service, "mMediaPlayer"));

		// Ten minutes of ringing trigger the time-out. The service stops itself, broadcasts
		// "alarm_killed" with the timeout value 10, rewrites the notification text to the silenced
		// message, and the open screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(shadowOf(service).isStoppedBySelf());
		Intent killed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("alarm_killed", killed.getAction());
		assertEquals(10, killed.getIntExtra("alarm_killed_timeout", -1));
		assertEquals(app.getString(R.string.alarm_alert_alert_silenced, 10), text(shadowOf(nm).getNotification(id)));
		assertTrue(screen.get().isFinishing());
	}
}
