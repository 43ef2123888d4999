package com.galvarix.jackson.WakeUpMorning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.Random;

public class Util {

	private static final Random sRandom = new Random();

	/**
	 * The implicit intent made explicit for the one service that answers it, or null when not
	 * exactly one does.
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return null;
		}
		ComponentName component = new ComponentName(resolveInfo.get(0).serviceInfo.packageName,
				resolveInfo.get(0).serviceInfo.name);
		return new Intent(implicitIntent).setComponent(component);
	}

	/** A random int from min up to, not including, max. */
	public static int randomNext(int min, int max) {
		return min + sRandom.nextInt(max - min);
	}

	/** The app's label, or the "none" string for "" or a package that is not installed. */
	public static String getApplicationLabel(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return context.getString(R.string.none);
		}
	}
}
