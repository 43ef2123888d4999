/*
 * Robolectric tests of the alarm editor SetAlarmActivity and its preference fragment. They check
 * the default and stored values on open, storing and scheduling on OK, cancel and back storing
 * nothing, choices surviving recreate, and the ringtone source and app-starter pickers. Before
 * each test, a fake "Radio" package with a label is installed so the app_starter summary can show
 * it. The helpers share the controller, activity and fragment fields: open must run before pref,
 * click or ok, and the fragment must be fetched again after recreate.
 */
package com.galvarix.jackson.WakeUpMorning;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmActivityTest {

	/**
	 * Package name of the fake app installed before each test and used as the stored app starter.
	 */
	private static final String APP = "com.example.radio";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SetAlarmActivity> controller;
	private Activity activity;
	private SetAlarmActivity.PrefsFragment frag;
	/**
	 * Set by only() to the raw alert column, because "silent" reads back as a null Uri in Alarm.
	 */
	private String storedAlert;

	@Before
	public void installApp() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = APP;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = APP;
		pi.applicationInfo.nonLocalizedLabel = "Radio";
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	private void open(int id) {
		// An id of -1 opens the editor for a new alarm, with no "alarm_id" extra.
		Intent intent = new Intent(app, SetAlarmActivity.class);
		if (id != -1) {
			intent.putExtra("alarm_id", id);
		}
		controller = Robolectric.buildActivity(SetAlarmActivity.class, intent).setup();
		activity = controller.get();
		// The preference fragment is looked up in R.id.content, where the activity hosts it.
		frag = (SetAlarmActivity.PrefsFragment) activity.getFragmentManager().findFragmentById(R.id.content);
	}

	@SuppressWarnings("unchecked")
	private <T extends Preference> T pref(String key) {
		return (T) frag.findPreference(key);
	}

	private String summary(String key) {
		return pref(key).getSummary().toString();
	}

	private void click(String key) {
		// Clicks the preference as its screen would, then idles so the dialog or picker launch has
		// happened.
		pref(key).performClick(frag.getPreferenceScreen());
		shadowOf(getMainLooper()).idle();
	}

	private void ok() {
		activity.findViewById(R.id.ok).performClick();
		// OK must finish the editor; the stored row is checked afterwards.
		assertTrue(activity.isFinishing());
	}

	private void confirm(AlertDialog dialog) {
		// Presses the dialog's positive button and idles so its result is applied.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void pickSource(String source) {
		RingtonePickerPreference ringtone = pref("ringtone");
		// Calls the ringtone preference's change listener directly with the source index. The
		// tests use "0" for the favourites dialog, "1" for the ringtone picker, "2" for the media
		// picker and "3" for silent.
		ringtone.getOnPreferenceChangeListener().onPreferenceChange(ringtone, source);
	}

	private int count() {
		Cursor c = Alarms.getAlarmsCursor(app.getContentResolver());
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The only stored row; its raw alert string goes to storedAlert. */
	private Alarm only() {
		assertEquals(1, count());
		Cursor c = Alarms.getAlarmsCursor(app.getContentResolver());
		c.moveToFirst();
		Alarm a = new Alarm(c);
		// Column 8 holds the raw alert string; the tests expect either a URI or "silent" there.
		storedAlert = c.getString(8);
		c.close();
		return a;
	}

	private static String sound(int i) {
		return "android.resource://com.galvarix.jackson.WakeUpMorning/" + RingtonePickerPreference.DEFAULT_ALARMS[i];
	}

	private int addExisting() {
		// The new row's id is the last segment of the returned URI.
		int id = Integer.parseInt(Alarms.addAlarm(app.getContentResolver()).getLastPathSegment());
		// The existing alarm is disabled, set for 07:30 Monday to Friday with vibrate off,
		// labelled "Work", with bundled sound 2, touch mode (1) and the fake app.
		Alarms.setAlarm(app, id, false, 7, 30, new Alarm.DaysOfWeek(0x1f), false, "Work", sound(2), 1, APP);
		return id;
	}

	private String nowSummary() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Today's current time formatted as the editor's time summary, with no repeat days.
		return Alarms.formatTime(app, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), new Alarm.DaysOfWeek(0));
	}

	@Test
	public void newAlarmOpensWithNowAndDefaults() {
		String before = nowSummary();
		open(-1);
		String time = summary("time");
		// Either the time before or after open() is accepted, in case the minute changes while the
		// editor opens.
		assertTrue(time, time.equals(before) || time.equals(nowSummary()));
		// A new alarm defaults to no repeat days, vibrate on, the first bundled sound and turn-off
		// mode "0".
		assertEquals(0, ((RepeatPreference) pref("setRepeat")).getDaysOfWeek().getCoded());
		assertTrue(((SliderPreference) pref("vibrate")).isOn());
		assertEquals(sound(0), ((RingtonePickerPreference) pref("ringtone")).getAlertString());
		assertEquals(app.getResources().getStringArray(R.array.default_alarms)[0], summary("ringtone"));
		assertEquals("0", ((ListPreference) pref("turn_off_mode")).getValue());
	}

	@Test
	public void existingAlarmOpensWithStoredValues() {
		open(addExisting());
		assertEquals("Work", summary("label"));
		assertEquals(0x1f, ((RepeatPreference) pref("setRepeat")).getDaysOfWeek().getCoded());
		assertFalse(((SliderPreference) pref("vibrate")).isOn());
		// The ringtone summary shows the bundled sound's name, not its URI.
		assertEquals("Quiet sounds of nature", summary("ringtone"));
		assertEquals("1", ((ListPreference) pref("turn_off_mode")).getValue());
		assertEquals("Radio", summary("app_starter"));
	}

	@Test
	public void okOnNewAlarmStoresSchedulesAndToasts() {
		open(-1);
		click("time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's time is set and then confirmed with the positive button, which updates the
		// time summary.
		picker.updateTime(6, 45);
		confirm(picker);
		assertEquals(Alarms.formatTime(app, 6, 45, new Alarm.DaysOfWeek(0)), summary("time"));
		click("label");
		EditTextPreference label = pref("label");
		label.getEditText().setText("Gym");
		// The label dialog is confirmed the same way, through its positive button.
		confirm((AlertDialog) label.getDialog());
		ok();

		Alarm a = only();
		// A new alarm is stored as enabled, with the chosen time and label and the defaults
		// checked above.
		assertTrue(a.enabled);
		assertEquals(6, a.hour);
		assertEquals(45, a.minutes);
		assertEquals("Gym", a.label);
		assertEquals(0, a.daysOfWeek.getCoded());
		assertTrue(a.vibrate);
		assertEquals(sound(0), storedAlert);
		assertEquals(0, a.offmode);
		assertEquals("", a.appstarter);
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The scheduled trigger matches the stored alarm's time, and a confirmation toast is
		// shown.
		assertEquals(a.time, am.getNextScheduledAlarm().triggerAtTime);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
	}

	@Test
	public void choicesSurviveRotationAndAreSaved() {
		open(addExisting());
		click("time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(6, 45);
		confirm(picker);
		((RepeatPreference) pref("setRepeat")).setDaysOfWeek(new Alarm.DaysOfWeek(0x60));
		pickSource("3");
		// A result for request code 2 with no component clears the app starter, as
		// appPickerChoiceIsStoredAndNoneClearsIt also checks.
		frag.onActivityResult(2, Activity.RESULT_OK, new Intent());
		// After recreate the old activity and fragment are destroyed, so both are fetched again.
		// The time, days, silent source and cleared app starter must still be there when OK stores
		// them.
		activity = controller.recreate().get();
		frag = (SetAlarmActivity.PrefsFragment) activity.getFragmentManager().findFragmentById(R.id.content);
		assertEquals("None", summary("app_starter"));
		ok();
		Alarm a = only();
		assertEquals(6, a.hour);
		assertEquals(45, a.minutes);
		assertEquals(0x60, a.daysOfWeek.getCoded());
		assertEquals("silent", storedAlert);
		assertEquals("", a.appstarter);
	}

	@Test
	public void okOnExistingAlarmUpdatesItsRow() {
		int id = addExisting();
		open(id);
		ok();
		Alarm a = only();
		assertEquals(id, a.id);
		// OK turns on an existing alarm that was stored disabled, and keeps its other stored
		// values.
		assertTrue(a.enabled);
		assertEquals("Work", a.label);
		assertEquals(7, a.hour);
		assertEquals(0x1f, a.daysOfWeek.getCoded());
		assertFalse(a.vibrate);
		assertEquals(sound(2), a.alert.toString());
		assertEquals(1, a.offmode);
		assertEquals(APP, a.appstarter);
	}

	@Test
	public void cancelAndBackStoreNothing() {
		open(-1);
		// Cancel and the action bar's back button both finish the editor without storing a row.
		activity.findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());
		open(-1);
		activity.getActionBar().getCustomView().findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(0, count());
	}

	@Test
	public void silentSourceStoresSilentAndReopensSilent() {
		open(-1);
		pickSource("3");
		ok();
		int id = only().id;
		assertEquals("silent", storedAlert);
		open(id);
		assertEquals("Silent", summary("ringtone"));
	}

	@Test
	public void ringtoneAndMediaPickersSetTheirUri() {
		open(-1);
		pickSource("1");
		// The ringtone source starts the system ringtone picker for a result.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// The picked ringtone URI is returned under EXTRA_RINGTONE_PICKED_URI and becomes the
		// alert.
		frag.onActivityResult(pick.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), ((RingtonePickerPreference) pref("ringtone")).getAlertString());

		pickSource("2");
		pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri media = Uri.parse("content://media/external/audio/media/9");
		// The media picker returns the chosen URI as the result data, which becomes the stored
		// alert.
		frag.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(media));
		ok();
		only();
		assertEquals(media.toString(), storedAlert);
	}

	@Test
	public void favouritesDialogStoresCheckedFavourite() {
		open(-1);
		pickSource("0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking favourite 2 and confirming stores bundled sound 2.
		dialog.getListView().setItemChecked(2, true);
		confirm(dialog);
		ok();
		only();
		assertEquals(sound(2), storedAlert);
	}

	@Test
	public void appPickerChoiceIsStoredAndNoneClearsIt() {
		open(-1);
		click("app_starter");
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
		// The picked component's package becomes the app starter, shown by its label "Radio".
		frag.onActivityResult(pick.requestCode, Activity.RESULT_OK,
				new Intent().setComponent(new ComponentName(APP, APP + ".Main")));
		assertEquals("Radio", summary("app_starter"));
		ok();
		Alarm a = only();
		assertEquals(APP, a.appstarter);

		open(a.id);
		frag.onActivityResult(2, Activity.RESULT_OK, new Intent());
		assertEquals("None", summary("app_starter"));
		ok();
		assertEquals("", only().appstarter);
	}
}
