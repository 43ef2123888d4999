/*
 * Robolectric tests of the main alarm list screen. They check the action bar, the content of each
 * row, the row's on/off button, opening the editor, swipe-to-delete, the quick timer dialog and
 * the text of SetAlarmActivity.formatToast. Rows are added with AlarmsTest.addAlarm before the
 * activity starts. list() idles the main looper before reading the list, so queued main-thread
 * work has run and the rows reflect the stored alarms.
 */
package com.galvarix.jackson.WakeUpMorning;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();

	private ListView list(Activity activity) {
		// Runs pending main-thread work so the list shows the current rows before it is read.
		shadowOf(getMainLooper()).idle();
		return activity.findViewById(R.id.alarms_list);
	}

	private Activity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Intent editor(Activity activity) {
		// Takes the next started activity and fails unless it is the alarm editor.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetAlarmActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void opensWithActionBarListAndButtons() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.title);
		assertEquals("WakeUpMorning", title.getText().toString());
		assertNotNull(activity.findViewById(R.id.alarms_list));
		assertNotNull(activity.findViewById(R.id.add_alarm));
		assertNotNull(activity.findViewById(R.id.add_timer));

		activity.getActionBar().getCustomView().findViewById(R.id.settings).performClick();
		Intent started;
		// Other activities may be started before the settings screen, so the queue is drained
		// until SettingsActivity appears or the queue is empty.
		do {
			started = shadowOf(activity).getNextStartedActivity();
		} while (started != null && !SettingsActivity.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull(started);
	}

	@Test
	public void rowsShowTimeRepeatDaysAndLabel() {
		// 0x5 sets bits 0 and 2, Monday and Wednesday, which the row shows as ", Mon, Wed".
		AlarmsTest.addAlarm(app, true, 7, 5, 0x5, "Gym", 0);
		// A row with no repeat days hides the days view, and an empty label is shown as "Alarm".
		AlarmsTest.addAlarm(app, false, 22, 30, 0, "", 0);
		ListView list = list(start());
		assertEquals(2, list.getChildCount());
		assertRow(list.getChildAt(0), 7, 5, ", Mon, Wed", "Gym");
		assertRow(list.getChildAt(1), 22, 30, null, "Alarm");
	}

	private void assertRow(View row, int hour, int minutes, String days, String label) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		// The expected time uses the device's 12- or 24-hour setting, so the check holds under
		// either.
		String format = DateFormat.is24HourFormat(app) ? "kk:mm" : "h:mm aa";
		View clock = row.findViewById(R.id.digitalClock);
		assertEquals(DateFormat.format(format, c).toString(), text(clock, R.id.timeDisplay));
		assertEquals(days == null ? View.GONE : View.VISIBLE, clock.findViewById(R.id.daysOfWeek).getVisibility());
		if (days != null) {
			assertEquals(days, text(clock, R.id.daysOfWeek));
		}
		assertEquals(label, text(clock, R.id.label));
	}

	@Test
	public void rowSwitchTurnsAlarmOffAndOn() {
		int id = AlarmsTest.addAlarm(app, true, 7, 5, 0, "", 0);
		Activity activity = start();
		// Turning an alarm off shows no toast; turning it back on shows the "Alarm set for" toast.
		list(activity).getChildAt(0).findViewById(R.id.alarmButton).performClick();
		assertFalse(Alarms.getAlarm(cr, id).enabled);
		assertNull(ShadowToast.getTextOfLatestToast());

		list(activity).getChildAt(0).findViewById(R.id.alarmButton).performClick();
		assertTrue(Alarms.getAlarm(cr, id).enabled);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
	}

	@Test
	public void rebindingRowDoesNotActAsUserToggle() {
		int id = AlarmsTest.addAlarm(app, false, 7, 5, 0, "", 0);
		Activity activity = start();
		list(activity);
		// The row is enabled from code and then rebound. If the rebind fired the button's
		// listener, the "Alarm set for" toast would appear.
		Alarms.enableAlarm(app, id, true);
		list(activity);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowTapAndAddAlarmOpenEditor() {
		int id = AlarmsTest.addAlarm(app, true, 7, 5, 0, "", 0);
		Activity activity = start();
		ListView list = list(activity);
		// Tapping a row opens the editor with that alarm's id under "alarm_id", while the add
		// button opens it with no id, for a new alarm.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertEquals(id, editor(activity).getIntExtra("alarm_id", -1));

		activity.findViewById(R.id.add_alarm).performClick();
		assertFalse(editor(activity).hasExtra("alarm_id"));
	}

	@Test
	public void swipingRowDeletesOnlyThatAlarm() {
		int kept = AlarmsTest.addAlarm(app, true, 7, 5, 0, "", 0);
		int swiped = AlarmsTest.addAlarm(app, true, 8, 0, 0, "", 0);
		ListView list = list(start());
		View row = list.getChildAt(1);
		// The drag starts a quarter of the way across the second row at its vertical middle. It
		// then moves right in 10 steps of 1/15 of the width, two thirds of the row in 160 ms.
		float x = row.getWidth() / 4f, y = row.getTop() + row.getHeight() / 2f, step = row.getWidth() / 15f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + step * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + step * 10, y, 0));
		// Idling for a second lets the swipe's delayed work and the deletion finish.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertNull(Alarms.getAlarm(cr, swiped));
		assertNotNull(Alarms.getAlarm(cr, kept));
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void timerDialogAddsOneOffAlarmMinutesFromNow() {
		start().findViewById(R.id.add_timer).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView time = dialog.findViewById(R.id.time);
		// The buttons add minutes: 5 + 1 shows "+00:06", and reset returns to "+00:00".
		dialog.findViewById(R.id.minute5).performClick();
		dialog.findViewById(R.id.minute1).performClick();
		assertEquals("+00:06", time.getText().toString());
		dialog.findViewById(R.id.reset).performClick();
		assertEquals("+00:00", time.getText().toString());
		// OK with zero minutes keeps the dialog open and stores no alarm.
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(dialog.isShowing());
		Cursor cursor = Alarms.getAlarmsCursor(cr);
		assertEquals(0, cursor.getCount());
		cursor.close();

		// Ten minutes then OK closes the dialog and stores one enabled, non-repeating alarm.
		dialog.findViewById(R.id.minute10).performClick();
		long now = System.currentTimeMillis();
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
		cursor = Alarms.getAlarmsCursor(cr);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		Alarm alarm = new Alarm(cursor);
		cursor.close();
		assertTrue(alarm.enabled);
		assertFalse(alarm.daysOfWeek.isRepeatSet());
		// The stored time must be within 61 seconds of now plus 600000 ms, which allows it to land
		// on a whole minute.
		assertEquals(now + 600000d, alarm.time, 61000d);
		// Timer alarms use the first bundled sound.
		assertEquals("android.resource://com.galvarix.jackson.WakeUpMorning/" + RingtonePickerPreference.DEFAULT_ALARMS[0],
				alarm.alert.toString());
	}

	@Test
	public void toastTellsDaysHoursAndMinutesFromNow() {
		// Five extra seconds keep each difference from falling just under a whole minute before
		// formatToast reads the clock. For example, 49 h 3 min is "2 days, 1 hour and 3 minutes",
		// and a single unit uses the singular.
		long now = System.currentTimeMillis() + 5000;
		assertEquals("Alarm set for 2 days, 1 hour and 3 minutes from now.",
				SetAlarmActivity.formatToast(app, now + ((49 * 60) + 3) * 60000L));
		assertEquals("Alarm set for 8 hours from now.", SetAlarmActivity.formatToast(app, now + 8 * 3600000L));
		assertEquals("Alarm set for 1 minute from now.", SetAlarmActivity.formatToast(app, now + 60000));
	}
}
