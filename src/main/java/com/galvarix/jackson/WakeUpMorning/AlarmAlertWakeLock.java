/*
 * Keeps one shared partial CPU wake lock in a static field, taken when an alarm goes off and
 * released when the ringing service is destroyed.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the CPU awake from the alarm broadcast until the ringing stops.
 */
class AlarmAlertWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	static void acquireCpuWakeLock(Context context) {
		// A second acquire while the lock is held does nothing, so a single release frees it.
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, L.tag);
		sCpuWakeLock.acquire();
	}

	static void releaseCpuLock() {
		// Clearing the field lets the next acquire create a new lock.
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
