/*
 * Sends all app log output to android.util.Log under the single tag "wum"; DEBUG is a mutable flag
 * that callers test before optional logging.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.util.Log;

public class L {
	public static final String tag = "wum";
	public static boolean DEBUG = true;

	public static void e(String msg) {
		Log.e(tag, msg);
	}

	public static void w(String msg) {
		Log.w(tag, msg);
	}

	public static void i(String msg) {
		Log.i(tag, msg);
	}

	public static void d(String msg) {
		Log.d(tag, msg);
	}

	public static void v(String msg) {
		Log.v(tag, msg);
	}
}
