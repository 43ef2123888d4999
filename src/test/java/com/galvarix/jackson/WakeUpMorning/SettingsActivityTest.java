/*
 * Robolectric tests of SettingsActivity's preference screen. open() builds the activity and takes
 * the PreferenceFragment held in android.R.id.content. click() taps a preference and drains the
 * main looper so dialogs and change listeners run. streams() reads the ringer-streams system
 * setting. The tests check two things: the snooze list's summary and stored value follow the
 * chosen entry, and the alarm stream bit reaches the system setting only when the activity stops.
 */
package com.galvarix.jackson.WakeUpMorning;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.media.AudioManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private static final String STREAMS = Settings.System.MODE_RINGER_STREAMS_AFFECTED;
	private static final int ALARM_BIT = 1 << AudioManager.STREAM_ALARM;
	/**
	 * Ring and notification bits with the alarm bit clear, so a test can see whether only
	 * ALARM_BIT changes.
	 */
	private static final int OTHERS = (1 << AudioManager.STREAM_RING) | (1 << AudioManager.STREAM_NOTIFICATION);
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<SettingsActivity> controller;
	private PreferenceFragment frag;

	private void open() {
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		// Casting fails if the activity puts anything other than a PreferenceFragment in the
		// content container.
		frag = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	private Preference click(String key) {
		Preference pref = frag.findPreference(key);
		pref.performClick(frag.getPreferenceScreen());
		shadowOf(getMainLooper()).idle();
		return pref;
	}

	private int streams() {
		// An unset setting reads as 0.
		return Settings.System.getInt(app.getContentResolver(), STREAMS, 0);
	}

	@Test
	public void snoozeSummaryShowsChosenEntry() {
		open();
		ListPreference snooze = (ListPreference) click("snooze_duration");
		assertEquals("10 minutes", snooze.getSummary().toString());
		((AlertDialog) snooze.getDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(getMainLooper()).idle();
		assertEquals("5 minutes", snooze.getSummary().toString());
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("snooze_duration", null));
	}

	@Test
	public void silentModeBitAndGradualVolumeWrittenOnStop() {
		// Seed the setting without ALARM_BIT so the first toggle starts on and the click turns it
		// off.
		Settings.System.putInt(app.getContentResolver(), STREAMS, OTHERS);
		open();
		assertFalse(((SliderPreference) click("alarm_in_silent_mode")).isOn());
		assertFalse(((SliderPreference) click("gradually_increase")).isOn());
		// Clicking alone leaves the system setting untouched.
		assertEquals(OTHERS, streams());
		// Driving the lifecycle to stop is what writes the toggles out.
		controller.pause().stop();
		assertEquals(OTHERS | ALARM_BIT, streams());
		// The default is true, so this passes only if false was stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("gradually_increase", true));

		// The reopened screen reads the bit set above, so the click turns the toggle back on and
		// stop clears just ALARM_BIT.
		open();
		assertTrue(((SliderPreference) click("alarm_in_silent_mode")).isOn());
		controller.pause().stop();
		assertEquals(OTHERS, streams());
	}
}
