package com.galvarix.jackson.WakeUpMorning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机启动的广播接收器 Boot up receiver
 */
public class AlarmInitReceiver extends BroadcastReceiver {

	/**
	 * Schedules the next alarm. After ACTION_BOOT_COMPLETED the snooze
	 * alert is cleared and expired alarms are disabled first.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (L.DEBUG) L.i("AlarmInitReceiver" + action);
		
		if (context.getContentResolver() == null) {
			L.i("AlarmInitReceiver: "
					+ "FAILURE unable to get content resolver.  Alarms inactive.");
			return;
		}

		// An id and time of -1 clear the stored snooze. Alarms set with the alarm service do not
		// survive a reboot, so the old snooze no longer exists.
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Remove the snooze alarm after a boot.
			Alarms.saveSnoozeAlert(context, -1, -1);
			// Disable alarms that have already expired.
			Alarms.disableExpiredAlarms(context);
		}

		// This runs for every action received, not only the boot action.
		Alarms.setNextAlert(context);
	}
}
