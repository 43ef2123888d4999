/*
 * Shows the global alarm settings in a preference fragment and keeps two of them in step with
 * outside storage. On creation it reads whether the system ringer-mode stream mask leaves the
 * alarm stream out, and reads the gradual-volume flag from shared preferences. On stop it writes
 * both back. The snooze list's summary always shows its selected entry.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.app.ActionBar;
import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	private PrefsFragment mFrag;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Define custom ActionBar
		final ActionBar ab = getActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setCustomView(R.layout.actionbar);
		((TextView) ab.getCustomView().findViewById(R.id.title)).setText(R.string.set_alarm);
		ImageButton backButton = (ImageButton) ab.getCustomView().findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});

		mFrag = new PrefsFragment();
		getFragmentManager().beginTransaction().replace(android.R.id.content, mFrag).commit();
	}

	public static class PrefsFragment extends PreferenceFragment
		implements Preference.OnPreferenceChangeListener{

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);

			SliderPreference alarmInSilentModePref = 
					(SliderPreference) findPreference(KEY_ALARM_IN_SILENT_MODE);
			// MODE_RINGER_STREAMS_AFFECTED is a bit mask of the streams that ringer mode silences.
			// The slider is on when the alarm bit is clear, and a missing setting reads as 0, so
			// it shows on.
			int silentModeStreams = Settings.System.getInt(
					getActivity().getContentResolver(),
					Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
			alarmInSilentModePref.setOn((silentModeStreams & ALARM_STREAM_TYPE_BIT) == 0);

			SliderPreference graduallyIncreasePref =
					(SliderPreference) findPreference(KEY_GRADUALLY_INCREASE);
			// The flag counts as on until a value has been stored.
			graduallyIncreasePref.setOn(getPreferenceManager().getSharedPreferences()
					.getBoolean(KEY_GRADUALLY_INCREASE, true));

			ListPreference snooze = (ListPreference) findPreference(KEY_ALARM_SNOOZE);
			// The summary starts as the current entry, and the listener keeps it in step with
			// later changes.
			snooze.setSummary(snooze.getEntry());
			snooze.setOnPreferenceChangeListener(this);
		}

	    public boolean onPreferenceChange(Preference pref, Object newValue) {
	        ListPreference listPref = (ListPreference) pref;
	        // The new value is the entry value string; its index selects the display text used as
	        // the summary.
	        int idx = listPref.findIndexOfValue((String) newValue);
	        listPref.setSummary(listPref.getEntries()[idx]);
	        return true;
	    }

		@Override
		public void onStop() {
			super.onStop();

			SliderPreference alarmInSilentModePref = 
					(SliderPreference) findPreference(KEY_ALARM_IN_SILENT_MODE);
			int ringerModeStreamTypes = Settings.System.getInt(getActivity().getContentResolver(),
					Settings.System.MODE_RINGER_STREAMS_AFFECTED, 0);
			if (alarmInSilentModePref.isOn()) {
				// Clearing the bit keeps ringer mode from silencing alarms; setting it lets silent
				// mode mute them.
				ringerModeStreamTypes &= ~ALARM_STREAM_TYPE_BIT;
			} else {
				ringerModeStreamTypes |= ALARM_STREAM_TYPE_BIT;
			}
			Settings.System.putInt(getActivity().getContentResolver(),
					Settings.System.MODE_RINGER_STREAMS_AFFECTED, ringerModeStreamTypes);

			SliderPreference graduallyIncreasePref =
					(SliderPreference) findPreference(KEY_GRADUALLY_INCREASE);
			// commit writes synchronously, so the flag is stored by the time onStop returns.
			getPreferenceManager().getSharedPreferences().edit()
					.putBoolean(KEY_GRADUALLY_INCREASE, graduallyIncreasePref.isOn())
					.commit();
		}
	}

	private static final String KEY_ALARM_IN_SILENT_MODE =
			"alarm_in_silent_mode";
	/**
	 * This mask has only the alarm stream's bit set, matching the bit layout of
	 * MODE_RINGER_STREAMS_AFFECTED.
	 */
	private static final int ALARM_STREAM_TYPE_BIT =
			1 << AudioManager.STREAM_ALARM;
	static final String KEY_ALARM_SNOOZE = "snooze_duration";
	static final String KEY_DEFAULT_RINGTONE = "default_ringtone";
	static final String KEY_GRADUALLY_INCREASE =
			"gradually_increase";

}
