package com.galvarix.jackson.WakeUpMorning;

import android.widget.Toast;

/**
 * Keeps one toast at a time: a new one cancels the old.
 */
public class ToastMaster {

	private static Toast sToast = null;

	public static void setToast(Toast toast) {
		cancelToast();
		sToast = toast;
	}

	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = null;
	}
}
