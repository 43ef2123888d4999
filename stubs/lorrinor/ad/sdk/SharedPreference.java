// Stand-in for the Lorrinor ad SDK's class of this name (the maker's code can't be had): the SDK's
// flags, kept in the app's SharedPreferences.
package lorrinor.ad.sdk;

import android.content.Context;

public class SharedPreference {
	private static final String NAME = "lorrinor_adsdk";

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
}
