// Stand-in for the Lorrinor ad SDK's service (the ad service is not rebuilt): it does nothing.
package lorrinor.ad.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LorrinorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
