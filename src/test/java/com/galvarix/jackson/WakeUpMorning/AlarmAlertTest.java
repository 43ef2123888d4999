/*
 * Robolectric tests of the alert screen that opens when an alarm fires. Each test stores a one-off
 * alarm through AlarmsTest.addAlarm, delivers the scheduled broadcast by hand, builds whichever
 * activity the receiver started, and then clicks its buttons. The tests check three paths:
 * snoozing, which schedules an alarm and posts a notification; dismissing, which launches the
 * chosen app; and the touch-count dismissal mode. The fields hold shadows of the application's
 * alarm and notification managers, so the alarms and notifications that the code under test
 * creates can be read back through them.
 */
package com.galvarix.jackson.WakeUpMorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarmManager =
			shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** Fires a one-off alarm as AlarmManager would and opens the alert screen that it starts. */
	private Activity ring(String appstarter, int offmode) throws Exception {
		// Days 0 makes the alarm one-off, and addAlarm stores the "silent" alert. The offmode
		// value selects which alert screen opens: 0 gives the plain screen and 1 the touch screen.
		AlarmsTest.addAlarm(app, true, 6, 0, 0, "wake", offmode, appstarter);
		// Sending the scheduled PendingIntent only queues the broadcast; idling the main looper
		// delivers it to the receiver.
		alarmManager.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent alert = shadowOf(app).getNextStartedActivity();
		// The ringing service start is taken off the queue here, so the started-service queue is
		// empty before the test runs.
		shadowOf(app).getNextStartedService();
		// The activity class is read from the started intent, so one helper covers both the normal
		// and the touch screen. setup() runs create, start and resume with that intent.
		return Robolectric.buildActivity(Class.forName(alert.getComponent().getClassName()).asSubclass(Activity.class),
				alert).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void snoozeSchedulesSettingsDurationNotifiesAndStopsRinging() throws Exception {
		// commit() writes synchronously, so the five-minute setting is stored before the alarm
		// rings and the snooze reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("snooze_duration", "5").commit();
		Activity screen = ring("", 0);
		assertEquals("wake", text(screen, R.id.alertTitle));
		// The snooze time must lie between click time + 300000 ms and check time + 300000 ms. For
		// example, a click at t=1000 allows 301000 up to the current time plus 300000.
		long before = System.currentTimeMillis();
		screen.findViewById(R.id.snooze).performClick();

		long snoozeAt = alarmManager.peekNextScheduledAlarm().triggerAtTime;
		assertTrue(snoozeAt >= before + 5 * 60000L && snoozeAt <= System.currentTimeMillis() + 5 * 60000L);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("wake (snoozed)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Snoozing for 5 minutes.", ShadowToast.getTextOfLatestToast());
		// Snoozing must stop the ringing service, not only close the screen.
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// Tapping the snoozed notification cancels the snooze.
		n.contentIntent.send();
		// The notification's PendingIntent is sent and then delivered by idling, as with the alarm
		// broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing is left to schedule: the one-off alarm was turned off when it fired, so
		// cancelling the snooze leaves no alarm at all.
		assertNull(alarmManager.peekNextScheduledAlarm());
	}

	@Test
	public void dismissCancelsNotificationStopsRingingAndLaunchesChosenApp() throws Exception {
		// A fake installed package plus a resolvable launcher activity lets the dismiss path find
		// a launch intent for "com.example.radio".
		PackageInfo radio = new PackageInfo();
		radio.packageName = "com.example.radio";
		shadowOf(app.getPackageManager()).installPackage(radio);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.radio");
		ActivityInfo activityInfo = new ActivityInfo();
		activityInfo.packageName = "com.example.radio";
		activityInfo.name = "com.example.radio.Main";
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = activityInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);

		Activity screen = ring("com.example.radio", 0);
		// Ringing posts exactly one notification, which dismissing must remove.
		assertEquals(1, shadowOf(nm).size());
		screen.findViewById(R.id.dismiss).performClick();

		assertEquals(0, shadowOf(nm).size());
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The launched app is started from the alert screen itself, so the test reads that
		// activity's queue, not the application's.
		assertEquals("com.example.radio", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void touchScreenDismissesOnlyAfterTheShownCountAndResetsOnAWrongOne() throws Exception {
		// Offmode 1 selects the touch screen.
		Activity screen = ring("", 1);
		assertEquals("wake", text(screen, R.id.alertTitle));
		int count = Integer.parseInt(text(screen, R.id.touchCount));
		// The number of touches to show is random and must fall between 10 and 20 inclusive.
		assertTrue(count >= 10 && count <= 20);

		// One touch short of the shown count, so dismissing must be refused.
		for (int i = 0; i < count - 1; i++) {
			screen.findViewById(R.id.touchButton).performClick();
		}
		screen.findViewById(R.id.dismiss).performClick();
		// Dismissing early keeps the screen open and shows the wrong-count dialog.
		assertFalse(screen.isFinishing());
		assertEquals(app.getString(R.string.touch_wrong_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The count starts again from zero after a wrong one.
		for (int i = 0; i < count; i++) {
			// After the reset, exactly the shown count of touches is made, so this dismiss
			// succeeds.
			screen.findViewById(R.id.touchButton).performClick();
		}
		screen.findViewById(R.id.dismiss).performClick();
		assertTrue(screen.isFinishing());
		// A successful touch dismissal also clears the alarm's notification.
		assertEquals(0, shadowOf(nm).size());
	}
}
