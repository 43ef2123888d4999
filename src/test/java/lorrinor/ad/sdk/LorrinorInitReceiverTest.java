/*
 * Robolectric test of the SDK's boot handling. boot() broadcasts BOOT_COMPLETED, drains the main
 * looper so receivers run, and returns the next service the app started, or null. Flags are added
 * one step at a time, each step keeping the earlier ones.
 */
package lorrinor.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorrinorInitReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootStartsServiceOnlyWhenAgreedEnabledAndNotStopped() {
		SharedPreference.putBoolean(app, "component_enabled_adsdk", true);
		// Enabled without agreement starts nothing.
		assertNull(boot());

		SharedPreference.putBoolean(app, "agree_adsdk", true);
		SharedPreference.putBoolean(app, "lorrinor_stop", true);
		// Agreement is not enough while the stop flag is set.
		assertNull(boot());

		SharedPreference.putBoolean(app, "lorrinor_stop", false);
		// Enabled, agreed and not stopped starts LorrinorService.
		assertEquals(LorrinorService.class.getName(), boot().getComponent().getClassName());
	}
}
