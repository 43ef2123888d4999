package com.galvarix.jackson.WakeUpMorning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithActionBarListAndButtons() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.title);
		assertEquals("WakeUpMorning", title.getText().toString());
		assertNotNull(activity.findViewById(R.id.alarms_list));
		assertNotNull(activity.findViewById(R.id.add_alarm));
		assertNotNull(activity.findViewById(R.id.add_timer));

		activity.getActionBar().getCustomView().findViewById(R.id.settings).performClick();
		Intent started;
		do {
			started = shadowOf(activity).getNextStartedActivity();
		} while (started != null && !SettingsActivity.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull(started);
	}
}
