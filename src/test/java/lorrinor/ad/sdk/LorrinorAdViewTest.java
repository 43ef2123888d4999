package lorrinor.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galvarix.jackson.WakeUpMorning.MainActivity;
import com.galvarix.jackson.WakeUpMorning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LorrinorAdViewTest {

	@Test
	public void homeScreenBannerShowsNoAd() {
		View banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.acrossAdView);
		assertTrue(banner instanceof LorrinorAdView);
		assertEquals(0, ((LorrinorAdView) banner).getChildCount());
	}
}
