// Stand-in for the Lorrinor ad SDK's entry point (the maker's code can't be had): start opens the
// consent dialog, OptinActivity, until it has been answered once.
package lorrinor.ad.sdk;

import android.app.Activity;
import android.content.Intent;

public class Lorrinor {
	public static void start(Activity activity) {
		if (!SharedPreference.getBoolean(activity, "first_adsdk", false)) {
			activity.startActivity(new Intent(activity, OptinActivity.class));
		}
	}
}
