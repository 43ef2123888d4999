/*
 * Holds one alarm's settings and converts them between a provider cursor row, a Parcel and these
 * public fields. The cursor constructor reads columns by position in the order of COLUMNS, while
 * the Parcel constructor reads in the exact order writeToParcel writes, which puts enabled second
 * instead. On both paths the alert string goes through toUri, so null, empty or the silent marker
 * all become a null Uri, and writeToParcel turns a null Uri back into that marker. DaysOfWeek
 * packs the repeat days into seven bits and works out how many days remain until the next one.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One alarm as stored by AlarmProvider. The column order of COLUMNS is the cursor order read by
 * the constructor; column 0 is the id.
 */
public final class Alarm implements Parcelable {

	/**
	 * AlarmProvider builds its uri matcher from this authority, and a row uri is this plus "/" and
	 * the id.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.galvarix.jackson.WakeUpMorning/alarm");

	public static final String _ID = "_id";
	public static final String HOUR = "hour";
	public static final String MINUTES = "minutes";
	public static final String DAYS_OF_WEEK = "daysofweek";
	public static final String ALARM_TIME = "alarmtime";
	public static final String ENABLED = "enabled";
	public static final String VIBRATE = "vibrate";
	public static final String MESSAGE = "message";
	public static final String ALERT = "alert";
	public static final String OFFMODE = "offmode";
	public static final String APPSTARTER = "appstarter";

	/**
	 * Alarm(Cursor) reads by index, so moving a column here needs the same move there.
	 */
	public static final String[] COLUMNS = { _ID, HOUR, MINUTES, DAYS_OF_WEEK, ALARM_TIME,
			ENABLED, VIBRATE, MESSAGE, ALERT, OFFMODE, APPSTARTER };

	/** The stored alert string that stands for no sound. */
	public static final String SILENT = "silent";

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	/**
	 * Milliseconds since the epoch from the alarmtime column; 0 means no stored time.
	 */
	public long time;
	public boolean vibrate;
	public String label;
	/** Null means silent. */
	public Uri alert;
	public int offmode;
	public String appstarter;

	/**
	 * The cursor must already sit on a row projected with COLUMNS; a stored 1 reads as true and
	 * any other value as false.
	 */
	public Alarm(Cursor c) {
		id = c.getInt(0);
		hour = c.getInt(1);
		minutes = c.getInt(2);
		daysOfWeek = new DaysOfWeek(c.getInt(3));
		time = c.getLong(4);
		enabled = c.getInt(5) == 1;
		vibrate = c.getInt(6) == 1;
		label = c.getString(7);
		alert = toUri(c.getString(8));
		offmode = c.getInt(9);
		appstarter = c.getString(10);
	}

	/**
	 * Reads in the order writeToParcel writes, so any change to one needs the same change to the
	 * other.
	 */
	private Alarm(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		time = p.readLong();
		vibrate = p.readInt() == 1;
		label = p.readString();
		alert = toUri(p.readString());
		offmode = p.readInt();
		appstarter = p.readString();
	}

	/**
	 * For example, "" and "silent" both give null, and any other text is parsed as a Uri.
	 */
	static Uri toUri(String alert) {
		return alert == null || alert.length() == 0 || SILENT.equals(alert) ? null : Uri.parse(alert);
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek.getCoded());
		p.writeLong(time);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(label);
		// Writing SILENT for null lets the reader's toUri map it back to null.
		p.writeString(alert == null ? SILENT : alert.toString());
		p.writeInt(offmode);
		p.writeString(appstarter);
	}

	public String getLabelOrDefault(Context context) {
		if (label == null || label.length() == 0) {
			return context.getString(R.string.default_label);
		}
		return label;
	}

	/**
	 * The repeat days as bits: bit 0 is Monday, bit 6 is Sunday.
	 */
	public static final class DaysOfWeek {

		/**
		 * Turns a bit index into a Calendar day constant, which is the index getShortWeekdays
		 * expects.
		 */
		private static final int[] DAY_MAP = new int[] { Calendar.MONDAY, Calendar.TUESDAY,
				Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
				Calendar.SUNDAY };

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * "" (or the never string when showNever is set) for no days, one word for every day,
		 * else the short day names.
		 */
		public String toString(Context context, boolean showNever) {
			if (mDays == 0) {
				return showNever ? context.getString(R.string.never) : "";
			}
			// 0x7f sets all seven bits, Monday through Sunday.
			if (mDays == 0x7f) {
				return context.getString(R.string.every_day);
			}
			StringBuilder ret = new StringBuilder();
			String[] dayNames = new DateFormatSymbols().getShortWeekdays();
			for (int i = 0; i < 7; i++) {
				if (isSet(i)) {
					if (ret.length() > 0) {
						ret.append(context.getString(R.string.day_concat));
					}
					ret.append(dayNames[DAY_MAP[i]]);
				}
			}
			return ret.toString();
		}

		private boolean isSet(int day) {
			// The day must be in 0..6; for these bits the masked value is positive exactly when
			// the bit is set.
			return (mDays & (1 << day)) > 0;
		}

		/**
		 * For example, set(2, true) on 0 gives 4, which is Wednesday.
		 */
		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public void set(DaysOfWeek dow) {
			mDays = dow.mDays;
		}

		public int getCoded() {
			return mDays;
		}

		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isSet(i);
			}
			return ret;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		/**
		 * Days from the given day until the next repeat day: 0 when it is one, -1 when none is set.
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// Converts Calendar's Sunday = 1 scale to the Monday = 0 bits: Monday (2) gives (2 +
			// 5) % 7 = 0, and Sunday (1) gives 6.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// For example, today is Saturday (5) and only Monday (bit 0) is set: dayCount 0 checks
			// 5, 1 checks 6, and 2 checks 0, so the method returns 2.
			for (int dayCount = 0; dayCount < 7; dayCount++) {
				if (isSet((today + dayCount) % 7)) {
					return dayCount;
				}
			}
			// Reached only when every set bit lies above bit 6.
			return -1;
		}
	}
}
