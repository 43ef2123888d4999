package lorrinor.ad.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LorrinorInitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		L.i("LorrinorInitReceiver: " + context.getPackageName());
		// Only the boot broadcast starts anything. The service is not started a second time if it
		// is already running, and every stored flag defaults to false.
		String action = intent.getAction();

		// Restart the service after boot only if the user agreed, the component is enabled and it was not stopped.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED) && SharedPreference.getBoolean(context, "agree_adsdk", false) 
				&& !Util.isGlobalServiceRunning(context, LorrinorService.class) && SharedPreference.getBoolean(context, "component_enabled_adsdk", false) && !SharedPreference.getBoolean(context, "lorrinor_stop", false)){
			context.startService(new Intent(context, LorrinorService.class));
		}
	}
}
