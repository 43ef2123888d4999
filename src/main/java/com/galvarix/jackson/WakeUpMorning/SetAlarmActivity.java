/*
 * Edits one alarm and saves it. The activity hosts a preference fragment in R.id.content; the back
 * and Cancel buttons just finish, and OK calls the fragment's saveAlarm and then finishes. Without
 * an "alarm_id" extra the fragment starts from defaults: the current time, no repeat days, vibrate
 * on, the first favourite ringtone and the first turn-off mode. With the extra it starts from the
 * stored alarm, and any saved instance state is applied on top of either. The time, ringtone and
 * app-starter choices arrive through a time picker, a chooser dialog or activity results. They
 * stay in fields until saveAlarm passes them to Alarms.setAlarm and toasts how long remains until
 * the alarm fires.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class SetAlarmActivity extends Activity {
	

	/**
	 * These keys name preferences in the alarm XML; KEY_SET_REPEAT, KEY_RINGTONE and
	 * KEY_APP_STARTER also serve as bundle keys in onSaveInstanceState.
	 */
	public static final String KEY_LABEL = "label";
	public static final String KEY_TIME = "time";
	public static final String KEY_RINGTONE = "ringtone";
	public static final String KEY_VIBRATE = "vibrate";
	public static final String KEY_SET_REPEAT = "setRepeat";
	public static final String KEY_TURN_OFF_MODE = "turn_off_mode";
	public static final String KEY_APP_STARTER = "app_starter";
	
	/**
	 * The OK button calls saveAlarm on this instance, so after re-creation it must point at the
	 * restored fragment, not at a new one.
	 */
	private PrefsFragment mFrag;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_setting);
		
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

		// After a rotation the fragment is restored with the choices made so far.
		if (savedInstanceState == null) {
			mFrag = new PrefsFragment();
			getFragmentManager().beginTransaction().replace(R.id.content, mFrag).commit();
		} else {
			// The fragment manager has already re-added the old fragment, so it is looked up here;
			// adding a new one would lose its state.
			mFrag = (PrefsFragment) getFragmentManager().findFragmentById(R.id.content);
		}
		
        Button b = (Button) findViewById(R.id.cancel);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });

        b = (Button) findViewById(R.id.ok);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // saveAlarm runs before finish because it calls getActivity() for the content
                // resolver and the toast.
                mFrag.saveAlarm();
                finish();
            }
        });
        
	}

	/**
	 * Pop an informative toast about the time before this alarm fires.
	 * @param context app context.
	 * @param hour The hour value of when the alarm fires.
	 * @param minute The minute value of when the alarm fires.
	 * @param daysOfWeek The DaysOfWeek object describing the repeat days.
	 */
	static void popAlarmSetToast(Context context, int hour, int minute,
			Alarm.DaysOfWeek daysOfWeek) {
		// Alarms.calculateAlarm turns hour, minute and repeat days into an absolute fire time,
		// which the millisecond overload then formats.
		popAlarmSetToast(context,
				Alarms.calculateAlarm(hour, minute, daysOfWeek).getTimeInMillis());
	}

	/**
	 * Pops an alarm set toast.
	 *
	 * @param context app context
	 * @param timeInMillis when the alarm fires
	 */
	public static void popAlarmSetToast(Context context, long timeInMillis) {
		String toastText = formatToast(context, timeInMillis);
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		ToastMaster.setToast(toast);
		toast.show();
	}

	/**
	 * Format the message to toast the user.  It should look something like:
	 *      "Alarm set for 8 hours from now"
	 *      "Alarm set for 2 days 1 hour 3 minutes from now"
	 */
	static String formatToast(Context context, long timeInMillis) {
		// Integer division drops leftover seconds. For example, 26 h 3 min 40 s is 93,820,000 ms:
		// this gives 26 hours and 1563 % 60 = 3 minutes, and below, 1 day and 2 hours.
		long delta = timeInMillis - System.currentTimeMillis();
		long hours = delta / (1000 * 60 * 60);
		long minutes = delta / (1000 * 60) % 60;
		// Days must be taken from the total hours before those hours are reduced modulo 24.
		long days = hours / 24;
		hours = hours % 24;

		// Each piece is empty for zero, the singular string for one, and the plural string with
		// the count otherwise.
		String daySeq = (days == 0) ? "" :
				(days == 1) ? context.getString(R.string.day) :
					context.getString(R.string.days, Long.toString(days));

		String minSeq = (minutes == 0) ? "" :
				(minutes == 1) ? context.getString(R.string.minute) :
					context.getString(R.string.minutes, Long.toString(minutes));

		String hourSeq = (hours == 0) ? "" :
				(hours == 1) ? context.getString(R.string.hour) :
					context.getString(R.string.hours, Long.toString(hours));

		boolean dispDays = days > 0;
		boolean dispHour = hours > 0;
		boolean dispMinute = minutes > 0;

		// The flags form a mask (days 1, hours 2, minutes 4) that picks one of eight entries in
		// R.array.alarm_set. For 1 day 2 h 3 min the index is 7; a delta under one minute, or a
		// negative one, sets no flag and picks entry 0.
		int index = (dispDays ? 1 : 0) |
				(dispHour ? 2 : 0) |
				(dispMinute ? 4 : 0);

		String[] formats = context.getResources().getStringArray(R.array.alarm_set);
		// All three pieces are passed in the order days, hours, minutes, whichever format is
		// chosen.
		return String.format(formats[index], daySeq, hourSeq, minSeq);
	}
	
	/**
	 * Alarms.setAlarm returns the next fire time, and the toast appears only when the alarm is
	 * enabled and popToast is true; setTestAlarm is the caller here.
	 */
	private static void saveAlarm(Context context, int id, boolean enabled, int hour, int minutes,
			Alarm.DaysOfWeek daysOfWeek, boolean vibrate, String label, String alert
			, int offmode, String appstarter, boolean popToast) {
		if (L.DEBUG) L.i("** saveAlarm " + id + " " + label + " " + enabled + " " + hour +
				" " + minutes + " vibe " + vibrate);
        long time = Alarms.setAlarm(context, id, enabled, hour, minutes, daysOfWeek,
        		vibrate, label, alert, offmode, appstarter);

        // Display the "alarm set" toast
        if (enabled && popToast) {
        	popAlarmSetToast(context, time);
        }
	}

	/**
	 * Hour, minute and app starter live in fields, not preferences, so onSaveInstanceState stores
	 * them by hand together with the repeat days and ringtone.
	 */
	public static class PrefsFragment extends PreferenceFragment
		implements Preference.OnPreferenceChangeListener {

		private EditTextPreference mLabel;
		private RepeatPreference mRepeatPref;
		private SliderPreference mVibratePref;
		private Preference mTimePref;
		private Context mContext;
		/**
		 * -1 marks a new alarm, for which saveAlarm inserts a row before writing it.
		 */
		private int mId;
		private int mHour;
		private int mMinutes;
		
		// Alarm autostarter related variables
		private Preference mAppstarterPref= null;    
		/**
		 * An empty string means no app is started; the picker result resets it to this when no
		 * component comes back.
		 */
		private String mAutostarterPackageName = "";
		private ListPreference mTurnOffModePref = null;
		private RingtonePickerPreference mRingtonePref = null;

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.alarm);

			// -1 is returned when the launching intent carries no id.
			mId = getActivity().getIntent().getIntExtra("alarm_id", -1);

			mLabel = (EditTextPreference) findPreference(KEY_LABEL);
	        // The summary mirrors the text; returning true lets the preference keep the new value.
	        mLabel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference p, Object newValue) {
					p.setSummary((String)newValue);
					return true;
				}
	        });
			mTimePref = findPreference(KEY_TIME);
			
			mRingtonePref = (RingtonePickerPreference) findPreference(KEY_RINGTONE);
			mVibratePref = (SliderPreference) findPreference(KEY_VIBRATE);
			mRepeatPref = (RepeatPreference) findPreference(KEY_SET_REPEAT);
			mTurnOffModePref = (ListPreference) findPreference(KEY_TURN_OFF_MODE);         
			mAppstarterPref = findPreference(KEY_APP_STARTER);

			if (mId == -1) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				mHour = calendar.get(Calendar.HOUR_OF_DAY);
				mMinutes = calendar.get(Calendar.MINUTE);
				
				mRepeatPref.setDaysOfWeek(new Alarm.DaysOfWeek(0));
				mVibratePref.setOn(true);
				// This is the same int form the favourites dialog uses with a list position, here
				// the first entry.
				mRingtonePref.setAlert(0);
				// saveAlarm parses the selected entry's value with Integer.parseInt, so every
				// entry value must be numeric.
				mTurnOffModePref.setValueIndex(0);
			} else {
				final Alarm alarm = Alarms.getAlarm(getActivity().getContentResolver(),
						mId);
				mLabel.setText(alarm.label);
				mLabel.setSummary(alarm.label);

				mHour = alarm.hour;
				mMinutes = alarm.minutes;

				mRepeatPref.setDaysOfWeek(alarm.daysOfWeek);
				mVibratePref.setOn(alarm.vibrate);
				mRingtonePref.setAlert(alarm.alert);
				// The stored offmode is used as a list index here, while saveAlarm stores the
				// parsed entry value, so the round trip holds when each entry value equals its
				// position.
				mTurnOffModePref.setValueIndex(alarm.offmode);
				mAutostarterPackageName = alarm.appstarter;                
				mAppstarterPref.setSummary(Util.getApplicationLabel(getActivity(), mAutostarterPackageName));
			}
			// A re-created fragment takes back the unsaved choices; the label, vibrate and turn-off
			// mode come back through the preferences' own saved state.
			if (savedInstanceState != null) {
				mHour = savedInstanceState.getInt("hour");
				mMinutes = savedInstanceState.getInt("minutes");
				mRepeatPref.setDaysOfWeek(new Alarm.DaysOfWeek(savedInstanceState.getInt(KEY_SET_REPEAT)));
				// The ringtone was saved as a string and is turned back into a Uri through
				// Alarm.toUri.
				mRingtonePref.setAlert(Alarm.toUri(savedInstanceState.getString(KEY_RINGTONE)));
				mAutostarterPackageName = savedInstanceState.getString(KEY_APP_STARTER);
				mAppstarterPref.setSummary(Util.getApplicationLabel(getActivity(), mAutostarterPackageName));
			}
			
			// Only the ringtone preference routes changes to onPreferenceChange, whose new value
			// is the chooser position.
			mRingtonePref.setOnPreferenceChangeListener(this);
			// This runs after restoring state so the summary shows the final time and repeat days.
			updateTime();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("hour", mHour);
			outState.putInt("minutes", mMinutes);
			outState.putInt(KEY_SET_REPEAT, mRepeatPref.getDaysOfWeek().getCoded());
			outState.putString(KEY_RINGTONE, mRingtonePref.getAlertString());
			outState.putString(KEY_APP_STARTER, mAutostarterPackageName);
		}

		@Override
		public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen,
				final Preference preference) {
			// Get the time from the related view
			if (preference == mTimePref) {
				final TimePickerDialog.OnTimeSetListener listener =
					new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(final TimePicker view,
								final int hourOfDay, final int minute) {
							// Only the fields and the summary change; nothing is stored until OK
							// calls saveAlarm.
							mHour = hourOfDay;
							mMinutes = minute;
							updateTime();
						}

					};

					final TimePickerDialog d = new TimePickerDialog(
							getActivity(), listener, mHour, mMinutes,
							DateFormat.is24HourFormat(getActivity()));
					d.setTitle(null);
					d.show();
			}
			else if(preference == mAppstarterPref) {            
				Bundle myExtras = new Bundle();
				ArrayList<String> shortcutNames = new ArrayList<String>();   
				shortcutNames.add(getString(R.string.none));
				myExtras.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);


				ArrayList<Intent.ShortcutIconResource> shortcutIcons = new ArrayList<Intent.ShortcutIconResource>();
				shortcutIcons.add(Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.none));
				myExtras.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);
				Intent mainapp = new Intent(Intent.ACTION_MAIN, null);
				mainapp.addCategory(Intent.CATEGORY_LAUNCHER);

				Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				pickIntent.putExtra(Intent.EXTRA_INTENT, mainapp);
				pickIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.auto_app_starter_title));
				pickIntent.putExtras(myExtras);

				startActivityForResult(pickIntent,2);
			}
			// The super call runs for every click, including the two handled above.
			return super.onPreferenceTreeClick(preferenceScreen,
					preference);
		}

		/**
		 * The summary includes the repeat days as well as the time, so it is refreshed on creation
		 * and after each time pick.
		 */
		private void updateTime() {
			mTimePref.setSummary(Alarms.formatTime(getActivity(), mHour,
					mMinutes, mRepeatPref.getDaysOfWeek()));
		}


		/**
		 * Both branches save the alarm enabled, with the same fields, and toast the fire time;
		 * they differ only in where the id comes from. A non-numeric turn-off value makes
		 * Integer.parseInt throw.
		 */
		public void saveAlarm() {
			// If this was a new alarm, create the alarm, set the time, and then
			// read it.
			if (mId == -1) {
				final Uri uri = Alarms.addAlarm(getActivity().
						getContentResolver());
				// The new row's id is the second path segment of the returned Uri; for segments
				// [alarm, 5] the id is 5.
				final String segment = uri.getPathSegments().get(1);
				int id = Integer.parseInt(segment);
				
		        String alert = mRingtonePref.getAlertString();
		        long time = Alarms.setAlarm(getActivity(), id, true, mHour,
		        		mMinutes, mRepeatPref.getDaysOfWeek(), mVibratePref.isOn(),
		        		mLabel.getText(), alert, Integer.parseInt(mTurnOffModePref.getValue()),
		        		mAutostarterPackageName);

		        // Display the "alarm set" toast
	        	popAlarmSetToast(getActivity(), time);
			} else {
				String alert = mRingtonePref.getAlertString();
				long time = Alarms.setAlarm(getActivity(), mId, true, mHour,
						mMinutes, mRepeatPref.getDaysOfWeek(), mVibratePref.isOn(),
						mLabel.getText(), alert, Integer.parseInt(mTurnOffModePref.getValue()),
						mAutostarterPackageName);

				// Display the "alarm set" toast
				popAlarmSetToast(getActivity(), time);
			}
		}

		/**
		 * This saves an alarm for the next whole minute, with vibrate on, turn-off mode 0 and no
		 * app starter. At 7:59 the minute wraps to 0 and the hour goes up to 8.
		 */
		void setTestAlarm() {
			Calendar c = Calendar.getInstance();
	        c.setTimeInMillis(System.currentTimeMillis());
	        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);
        	minute = (minute + 1) % 60;
        	if (minute == 0) {
        		hourOfDay++;
        	}
			// If this was a new alarm, create the alarm, set the time, and then
			// read it.
			if (mId == -1) {
				final Uri uri = Alarms.addAlarm(getActivity().
						getContentResolver());
				final String segment = uri.getPathSegments().get(1);
				int id = Integer.parseInt(segment);
		        
		        // popToast is true, so this path toasts through the static saveAlarm.
		        SetAlarmActivity.saveAlarm(getActivity(), id, true, hourOfDay,
		        		minute, mRepeatPref.getDaysOfWeek(), true,
		        		mLabel.getText(), mRingtonePref.getAlertString(), 0, "", true);
			} else {
				SetAlarmActivity.saveAlarm(getActivity(), mId, true, hourOfDay,
						minute, mRepeatPref.getDaysOfWeek(), true,
						mLabel.getText(), mRingtonePref.getAlertString(), 0, "", true);
			}
		}

		@Override
		public boolean onPreferenceChange(Preference pref, Object newValue) {
			// The new value is the chooser position as text: 0 opens the favourites dialog, 1 the
			// system ringtone picker (request 0), 2 the media audio picker (request 1), and 3 sets
			// silence.
			int pos = Integer.parseInt(newValue.toString());
			if (pos == 0) {
				// Favorite Ringtones
				final String[] items = getResources().getStringArray(
						R.array.default_alarms);
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(R.string.alert);
				builder.setCancelable(true);
				// The first item starts checked and there is no item listener; the selection is
				// read only when OK is pressed.
				builder.setSingleChoiceItems(items, 0, null);
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog,
									final int which) {
								// Set alert by tag
								final AlertDialog dialog2 = (AlertDialog) dialog;
								final int position = dialog2.getListView()
										.getCheckedItemPosition();
								mRingtonePref.setAlert(position);
							}
						});

				AlertDialog alertDlg = builder.create();
				alertDlg.show();
			} else if (pos == 1) {
				final Intent intent = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
						getString(R.string.alert));
				// The picker hides the silent entry, shows the default one and lists all ringtone
				// types.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
						false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
						true);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_ALL);
				startActivityForResult(intent, 0);
			} else if (pos == 2) {
				final Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
			} else if (pos == 3) {
				// Silent
				mRingtonePref.setAlert(null);
			}
			// Returning true always accepts the change; the actual alert is set through setAlert,
			// either here or after a dialog or activity result.
			return true;
		}

		@Override
		public void onActivityResult(final int requestCode,
				final int resultCode, final Intent data) {
			// Cancelled results are ignored, so data is read only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 0) {
					// The system ringtone picker returns its choice in EXTRA_RINGTONE_PICKED_URI.
					Uri uri = (Uri) data.getParcelableExtra
							(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					mRingtonePref.setAlert(uri);
				} else if (requestCode == 1) {
					// The media picker returns the chosen audio item as the intent data.
					Uri uri = data.getData();
					mRingtonePref.setAlert(uri);
				}		
				else if (requestCode == 2) {
					ComponentName componentName = data.getComponent();                                                           
					// A result with no component clears the starter and shows "none" as the
					// summary.
					if (componentName == null) {
						mAutostarterPackageName = "";
						mAppstarterPref.setSummary(R.string.none);
					} 
					else {
						mAutostarterPackageName = componentName.getPackageName();                    
						mAppstarterPref.setSummary(Util.getApplicationLabel(getActivity(), mAutostarterPackageName));
					}
				}
			}

			// The super call receives every result, handled or not.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
