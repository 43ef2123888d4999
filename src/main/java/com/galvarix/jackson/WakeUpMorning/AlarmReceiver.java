package com.galvarix.jackson.WakeUpMorning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives alarm broadcasts, shows the alert and its notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/** If the alarm is older than STALE_WINDOW seconds, ignore. */
	private static final int STALE_WINDOW = 30 * 60;

	/**
	 * Three cases are handled: a killed alarm, a cancelled snooze, and an alarm going off.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		//当闹钟killer声称闹钟会被终止，需要更新notifications
		if ("alarm_killed".equals(intent.getAction())) {
			// Alarm was killed.
			updateNotification( 
					context,
					(Alarm) intent.getParcelableExtra("intent.extra.alarm"),
					intent.getIntExtra("alarm_killed_timeout", -1));
			return;
			
	
		} else if ("cancel_snooze".equals(intent.getAction())) {
			// 已经被用户取消的snooze时间，清除alarm manager 剩余时间
			Alarms.saveSnoozeAlert(context, -1, -1);
			return;
		}

		// The alarm is passed as raw parcel data.
		Alarm alarm = null;
		// The alarm arrives as marshalled bytes. It is rebuilt through a Parcel, and the read
		// position must be reset to 0 before reading.
		byte[] data = intent.getByteArrayExtra("intent.extra.alarm_raw");
		if (data != null) {
			Parcel in = Parcel.obtain();
			in.unmarshall(data, 0, data.length);
			in.setDataPosition(0);
			alarm = Alarm.CREATOR.createFromParcel(in);
			// The parcel is recycled only after the alarm has been read from it.
			in.recycle();
		}

		if (alarm == null) {
			L.i("AlarmReceiver failed to parse the alarm from the intent");
			return;
		}

		long current = System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS aaa",Locale.getDefault());
		L.i("AlarmReceiver.onReceive()" + " id " + alarm.id
					+ " setFor " + df.format(new Date(alarm.time)));

		// STALE_WINDOW is in seconds, and 1000L keeps the multiply in long. 30 * 60 * 1000 =
		// 1800000 ms, so an alarm delivered more than 30 minutes late is dropped with no alert.
		if (current > alarm.time + STALE_WINDOW * 1000L) {
			if (L.DEBUG) L.v("AlarmReceiver ignoring stale alarm");
			return;
		}

		// Keep the CPU awake while the alarm is handled.
		AlarmAlertWakeLock.acquireCpuWakeLock(context);

		// Close system dialogs so the alert is visible.
		Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.sendBroadcast(closeDialogs);

		// Trigger alarm alert activity; the alarm's off mode selects the activity class.
		Intent alarmAlert ;
		// An offmode of 0 shows the plain alert screen. Any other value shows the screen that
		// requires a tap count.
		if (alarm.offmode == 0) {
			alarmAlert = new Intent(context, AlarmAlertActivity.class);
		} else {
			alarmAlert = new Intent(context, AlarmAlertTouchActivity.class);
		}
		alarmAlert.putExtra("intent.extra.alarm", alarm);
		// NEW_TASK is required because the activity is started from a receiver context rather than
		// from an activity.
		alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(alarmAlert);

		// Disable the snooze alert if this alarm is the snooze.
		Alarms.disableSnoozeAlert(context, alarm.id);

		// Disable this alarm if it does not repeat.
		if (!alarm.daysOfWeek.isRepeatSet()) {
			Alarms.enableAlarm(context, alarm.id, false);
		} else {
			// Schedules the alarm for the next occurrence.
			Alarms.setNextAlert(context);
		}

		// Start the alarm alert service.
		Intent playAlarm = new Intent("com.galvarix.jackson.WakeUpMorning.ALARM_ALERT");
		playAlarm.putExtra("intent.extra.alarm", alarm);
		context.startService(Util.createExplicitFromImplicitIntent(context, playAlarm));
		
		// Trigger a notification that, when clicked, will show the alarm alert dialog.
		Intent notify = new Intent(context, AlarmAlertActivity.class);
		notify.putExtra("intent.extra.alarm", alarm);
		// The alarm id is both the request code and the notification id. Snooze, dismiss and kill
		// handling rely on that id to replace or cancel this notification.
		PendingIntent pendingNotify = PendingIntent.getActivity(context,	alarm.id, notify, 0);

		// Use the alarm's label or the default label as the ticker text and
		// main text of the notification.
		String label = alarm.getLabelOrDefault(context);
		String contentText = context.getString(R.string.alarm_notify_text);
		 
		Notification n = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.stat_notify_alarm).setTicker(label)
				.setWhen(alarm.time).setContentTitle(label)
				.setContentText(contentText)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
				.setContentIntent(pendingNotify).setOngoing(true)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setLights(Color.BLUE, 200, 3000).build();

		NotificationManager nm = getNotificationManager(context);
		nm.notify(alarm.id, n);
		
		
	}
	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	
	private void updateNotification(Context context, Alarm alarm, int timeout) {
		NotificationManager nm = getNotificationManager(context);

		if (alarm == null) {
			if (L.DEBUG) L.i("Cannot update notification for killer callback");
			return;
		}

		// Launch SetAlarm when clicked.
		Intent viewAlarm = new Intent(context, SetAlarmActivity.class);
		viewAlarm.putExtra("alarm_id", alarm.id);
		PendingIntent intent = PendingIntent.getActivity(context, alarm.id,viewAlarm, 0);
		String label = alarm.getLabelOrDefault(context);

		// Update the notification to indicate that the alert has been
		// silenced.
		Notification n = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.stat_notify_alarm)
				.setTicker(label).setWhen(alarm.time)
				.setContentTitle(label)
				.setContentText(context.getString(R.string.alarm_alert_alert_silenced,timeout))
				.setContentIntent(intent).setAutoCancel(true).build();
		// The ongoing alert notification is removed first. The notification that replaces it is
		// not ongoing and clears when tapped.
		nm.cancel(alarm.id);
		nm.notify(alarm.id, n);
	}
}
