/*
 * A list preference that keeps the chosen alarm sound in mAlert and shows its name as the summary.
 * setAlert(Uri) compares the URI with android.resource URIs built from the DEFAULT_ALARMS ids; a
 * match is handed to setAlert(int), otherwise RingtoneManager supplies a title. getAlertString
 * returns the URI text, or Alarm.SILENT when none is set.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class RingtonePickerPreference extends ListPreference {
	/**
	 * Each index here must match the same index in R.array.default_alarms, because setAlert(int)
	 * reads both arrays with one position.
	 */
	public static int[] DEFAULT_ALARMS = new int[] {R.raw.morning_in_the_woods, R.raw.nature_of_the_valley_sound, R.raw.quiet_sounds_of_nature, R.raw.quiet_windy_forest, R.raw.rainy_morning, R.raw.river_and_birds};
	private Uri mAlert;
    private Context mContext;
    
	public RingtonePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
	
	public void setAlert(Uri alert) {
        mAlert = alert;
        if (mAlert != null) {
        	boolean defaultAlarms = false;
			for (int i = 0;i < DEFAULT_ALARMS.length;i++) {
				Uri defUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + DEFAULT_ALARMS[i]);
				// URIs are compared as strings, so only an exact match of the built form is
				// recognized.
				if (mAlert.toString().equals(defUri.toString())) {
					defaultAlarms = true;
					setAlert(i);
					break;
				}
			}
			if (!defaultAlarms) {
				Ringtone ringtone = RingtoneManager.getRingtone(getContext(), mAlert);
				// If no ringtone can be resolved, the summary keeps its previous text.
				if (ringtone != null) {
					setSummary(ringtone.getTitle(getContext()));
				}
			}
        } else {
            // A null alert means a silent alarm.
            setSummary(R.string.silent_alarm_summary);
        }
    }
	
	public void setAlert(int position) {
		// The position must lie within DEFAULT_ALARMS, or this lookup throws.
		int defaultAlarm = DEFAULT_ALARMS[position];
		Uri defUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + defaultAlarm);
        mAlert = defUri;
        String[] defaultAlarms = mContext.getResources().getStringArray(R.array.default_alarms);
        setSummary(defaultAlarms[position]);
    }

    public String getAlertString() {
        return mAlert != null ? mAlert.toString() : Alarm.SILENT;
    }
}
