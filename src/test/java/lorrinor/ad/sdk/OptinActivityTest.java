/*
 * Robolectric tests of the consent dialog. answer() starts OptinActivity, finds the buttons
 * labelled with the given string in the newest dialog and clicks them. lastLog() returns the
 * newest message under tag "lorrinor", which is where Util.openUrl writes URLs. flag() reads SDK
 * flags, defaulting to false. The tests check that MainActivity opens consent only until it is
 * answered, and what each answer stores, starts and logs.
 */
package lorrinor.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.galvarix.jackson.WakeUpMorning.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OptinActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity answer(int button) {
		Activity optin = Robolectric.buildActivity(OptinActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// Text matching can hit non-button views too, so the loop below clicks only Buttons.
		ShadowDialog.getLatestDialog().getWindow().getDecorView()
				.findViewsWithText(found, optin.getString(button), View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button) {
				v.performClick();
			}
		}
		return optin;
	}

	private String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("lorrinor");
		// This throws if nothing was logged under the tag.
		return logs.get(logs.size() - 1).msg;
	}

	private boolean flag(String key) {
		return SharedPreference.getBoolean(app, key, false);
	}

	@Test
	public void firstStartOpensConsentUntilAnswered() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(OptinActivity.class.getName(), started.getComponent().getClassName());

		answer(android.R.string.cancel);
		// Clears starts recorded so far, so only the new MainActivity's starts are checked.
		shadowOf(app).clearNextStartedActivities();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// first_adsdk is now set, and Lorrinor.start opens consent only while that flag is unset.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cancelAndAgreeStoreFlagsAndLogTheAnswer() {
		// Cancel marks consent as answered, but leaves agreement and enabling off and starts no
		// service.
		Activity optin = answer(android.R.string.cancel);
		assertTrue(optin.isFinishing());
		assertTrue(flag("first_adsdk"));
		assertFalse(flag("agree_adsdk"));
		assertFalse(flag("component_enabled_adsdk"));
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(lastLog().startsWith("https://"));
		assertTrue(lastLog().endsWith("&agree=N"));

		// This runs after the cancel above, so OK must overwrite the stored false flags.
		optin = answer(android.R.string.ok);
		assertTrue(optin.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(flag("first_adsdk"));
		assertTrue(flag("agree_adsdk"));
		assertTrue(flag("component_enabled_adsdk"));
		assertEquals(LorrinorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(lastLog().startsWith("https://"));
		assertTrue(lastLog().contains("type=banner"));
		// The logged URL records the answer as its last parameter, N for cancel and Y for OK.
		assertTrue(lastLog().endsWith("&agree=Y"));
	}
}
