/*
 * Stores the alarms in one SQLite table and serves them through two uri shapes: the whole table,
 * or one row selected by id. Query, update and delete all use where and whereArgs, so a single-row
 * uri replaces the caller's selection with the id taken from its last path segment; insert accepts
 * only the table uri. Each write notifies observers of the uri it touched, and query registers its
 * cursor on the queried uri, so cursors built on it can refresh. The table's column defaults, set
 * in DatabaseHelper, are the values a row inserted with empty values gets.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the alarms in SQLite under Alarm.CONTENT_URI ("alarm" and "alarm/#").
 */
public class AlarmProvider extends ContentProvider {

	private static final String TABLE = "alarms";
	private static final int ALARMS = 1;
	private static final int ALARMS_ID = 2;
	/**
	 * A uri that matches neither pattern makes match return NO_MATCH.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI(Alarm.CONTENT_URI.getAuthority(), "alarm", ALARMS);
		sURLMatcher.addURI(Alarm.CONTENT_URI.getAuthority(), "alarm/#", ALARMS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Column names follow Alarm.COLUMNS; vibrate defaults to 1, so a new alarm vibrates,
			// and the other columns default to 0 or empty text.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, hour INTEGER DEFAULT 0, "
					+ "minutes INTEGER DEFAULT 0, daysofweek INTEGER DEFAULT 0, alarmtime INTEGER DEFAULT 0, "
					+ "enabled INTEGER DEFAULT 0, vibrate INTEGER DEFAULT 1, message TEXT DEFAULT '', "
					+ "alert TEXT DEFAULT '', offmode INTEGER DEFAULT 0, appstarter TEXT DEFAULT '');");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/** A uri that names one row ("alarm/#") selects it by id, passed as a parameter. */
	private static String where(Uri uri, String selection) {
		// Any other uri, including one that matches nothing, passes the caller's selection through
		// unchanged.
		return sURLMatcher.match(uri) == ALARMS_ID ? "_id=?" : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		// For example, ".../alarm/7" gives the single argument "7", bound to the ? in where.
		return sURLMatcher.match(uri) == ALARMS_ID ? new String[] { uri.getLastPathSegment() } : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor learn of later notifyChange calls on this uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Any uri other than the table uri, even an unknown one, is reported as a single item.
		return sURLMatcher.match(uri) == ALARMS ? "vnd.android.cursor.dir/alarms" : "vnd.android.cursor.item/alarms";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sURLMatcher.match(uri) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		// With empty values SQLite needs one column named in the statement, so message is inserted
		// as NULL instead of taking its '' default.
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, Alarm.MESSAGE, values);
		Uri newUrl = ContentUris.withAppendedId(Alarm.CONTENT_URI, rowId);
		// Notifies the new row's uri, and observers of the table uri that watch descendants also
		// hear it.
		getContext().getContentResolver().notifyChange(newUrl, null);
		return newUrl;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
