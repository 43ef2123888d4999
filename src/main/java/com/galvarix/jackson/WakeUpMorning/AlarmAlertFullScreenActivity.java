package com.galvarix.jackson.WakeUpMorning;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmAlertFullScreenActivity extends Activity {

	// Default snooze duration in minutes.
	private static final String DEFAULT_SNOOZE = "10";

	protected static final String SCREEN_OFF = "screen_off";
	
	protected Alarm mAlarm;
	/**
	 * Whether an alarm alert activity is currently in the foreground.
	 */
	public static boolean inForeground = false;

	@Override
	protected void onCreate(Bundle icicle) {
		// The flag is raised here and in onResume, and cleared in onPause.
		inForeground = true;
		// Window features must be requested before any content is set, and updateLayout sets the
		// content below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(icicle);

		// 获取传入的闹钟数据
		mAlarm = getIntent().getParcelableExtra("intent.extra.alarm");

		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Turn on the screen unless we are being launched from the AlarmAlert
		// subclass as a result of the screen turning off.
		if (!getIntent().getBooleanExtra(SCREEN_OFF, false)) {
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Subclasses set their content view here. setTitle looks up views in that layout, so this
		// call must come before setTitle.
		updateLayout();

		setTitle();

		// Register to get the alarm killed intent.
		registerReceiver(mReceiver, new IntentFilter("alarm_killed"));
	}

	protected void updateLayout() {
	}

	/**
	 * Only a kill notice for the alarm on screen closes it. dismiss(true) leaves the notification
	 * and the alert service as they are.
	 */
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Parse the alarm from the intent
			Alarm alarm = intent.getParcelableExtra("intent.extra.alarm");

			if (alarm != null && mAlarm.id == alarm.id) {
				dismiss(true);
			}
		}
	};

	protected void setTitle() {

	}

	protected void snooze() {
		String snooze = PreferenceManager
				.getDefaultSharedPreferences(AlarmAlertFullScreenActivity.this)
				.getString(SettingsActivity.KEY_ALARM_SNOOZE, DEFAULT_SNOOZE);
		// The duration is stored as a string, and a value that is not a number makes parseInt
		// throw. For example, "10" adds 10 * 60 * 1000 = 600000 ms to the current time.
		int snoozeMinutes = Integer.parseInt(snooze);

		final long snoozeTime = System.currentTimeMillis()
				+ (1000 * 60 * snoozeMinutes);
		Alarms.saveSnoozeAlert(AlarmAlertFullScreenActivity.this, mAlarm.id,
				snoozeTime);

		// Get the display time for the snooze and update the notification.
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(snoozeTime);

		// Append (snoozed) to the label.
		String label = mAlarm.getLabelOrDefault(this);
		label = getString(R.string.alarm_notify_snooze_label, label);

		// Notify the user that the alarm has been snoozed.
		Intent cancelSnooze = new Intent(this, AlarmReceiver.class);
		cancelSnooze.setAction("cancel_snooze");
		cancelSnooze.putExtra("alarm_id", mAlarm.id);
		// The alarm id is the request code, so each alarm keeps its own cancel-snooze intent.
		PendingIntent broadcast = PendingIntent.getBroadcast(this, mAlarm.id,
				cancelSnooze, 0);
		NotificationManager nm = getNotificationManager();
		Notification n = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.stat_notify_alarm).setTicker(label)
				.setWhen(0)
				.setContentTitle(label)
				.setContentText(
						getString(R.string.alarm_notify_snooze_text,
								Alarms.formatTime(AlarmAlertFullScreenActivity.this, c)))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.alarm_notify_snooze_text,Alarms.formatTime(AlarmAlertFullScreenActivity.this, c))))
				.setContentIntent(broadcast).setOngoing(true)
				.setAutoCancel(true).build();
		// Posting under the alarm id replaces the alert notification for the same alarm.
		nm.notify(mAlarm.id, n);

		final String displayTime = getString(R.string.alarm_alert_snooze_set,
				snoozeMinutes);
		
		L.i("displayTime:"+displayTime);

		// Display the snooze minutes in a toast.
		Toast.makeText(AlarmAlertFullScreenActivity.this, displayTime,
				Toast.LENGTH_LONG).show();
		stopService(Util.createExplicitFromImplicitIntent(AlarmAlertFullScreenActivity.this, new Intent("com.galvarix.jackson.WakeUpMorning.ALARM_ALERT")));
		finish();
	}

	protected NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * Back is ignored, so the back key cannot close the alert.
	 */
	@Override
	public void onBackPressed() {
	}

	protected void dismiss(boolean killed) {
		// The service told us that the alarm has been killed, do not modify
		// the notification or stop the service.
		if (!killed) {
			// Cancel the notification and stop playing the alarm
			NotificationManager nm = getNotificationManager();
			nm.cancel(mAlarm.id);
			stopService(Util.createExplicitFromImplicitIntent(AlarmAlertFullScreenActivity.this, new Intent("com.galvarix.jackson.WakeUpMorning.ALARM_ALERT")));
			
			// After a manual dismiss, an optional package is launched. Nothing is launched if the
			// name is empty or the package has no launch intent.
			if (mAlarm.appstarter != null && mAlarm.appstarter.length() > 0) {
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage(mAlarm.appstarter);
				if (intent != null) {
					startActivity(intent);
				}
			}
		}
		finish();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		L.i("AlarmAlert.OnNewIntent()");
		// Get the alarm from the intent.
		mAlarm = intent.getParcelableExtra("intent.extra.alarm");

		setTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();
		inForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		inForeground = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (L.DEBUG) {
			L.v("AlarmAlert.onDestroy()");
		}
		// No longer care if the alarm alert is killed.
		unregisterReceiver(mReceiver);
	}
}
