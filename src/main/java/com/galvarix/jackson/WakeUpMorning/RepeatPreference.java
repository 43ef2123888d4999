/*
 * Lists the seven weekday names Monday first, so each entry's index is its DaysOfWeek bit. The
 * dialog edits a copy: mNewDaysOfWeek is reset from mDaysOfWeek every time the dialog is built,
 * each tick updates the copy, and only a positive close copies it back and refreshes the summary,
 * so cancelling keeps the old days.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Picks the repeat days in a list of week days, Monday first; the summary shows them.
 */
public class RepeatPreference extends ListPreference {

	private final Alarm.DaysOfWeek mDaysOfWeek = new Alarm.DaysOfWeek(0);
	private final Alarm.DaysOfWeek mNewDaysOfWeek = new Alarm.DaysOfWeek(0);

	public RepeatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getWeekdays is indexed by the Calendar day constants, which is why the entries are
		// picked by those constants.
		String[] weekdays = new DateFormatSymbols().getWeekdays();
		String[] values = new String[] { weekdays[Calendar.MONDAY], weekdays[Calendar.TUESDAY],
				weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
				weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };
		setEntries(values);
		setEntryValues(values);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		mNewDaysOfWeek.set(mDaysOfWeek);
		// The boxes start from the saved days, not from the copy the ticks change.
		builder.setMultiChoiceItems(getEntries(), mDaysOfWeek.getBooleanArray(),
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						mNewDaysOfWeek.set(which, isChecked);
					}
				});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			setDaysOfWeek(mNewDaysOfWeek);
		}
	}

	public void setDaysOfWeek(Alarm.DaysOfWeek dow) {
		mDaysOfWeek.set(dow);
		// showNever true makes an empty set read as the never string instead of an empty summary.
		setSummary(dow.toString(getContext(), true));
	}

	public Alarm.DaysOfWeek getDaysOfWeek() {
		// Returns the live object, so later edits through this preference show up in it.
		return mDaysOfWeek;
	}
}
