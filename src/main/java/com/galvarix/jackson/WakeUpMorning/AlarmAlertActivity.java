/*
 * Gives the alert screen its plain layout, in which Snooze and Dismiss hand off to the inherited
 * snooze() and dismiss(false), and the title shows the alarm's label or the default label.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.view.View;
import android.widget.TextView;

/**
 * The plain alert screen (turn-off mode 0): the label, a Snooze and a Dismiss button.
 */
public class AlarmAlertActivity extends AlarmAlertFullScreenActivity {

	@Override
	protected void updateLayout() {
		setContentView(R.layout.activity_alarm_alert);

		findViewById(R.id.snooze).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snooze();
			}
		});

		findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss(false);
			}
		});
	}

	/**
	 * Runs after updateLayout has inflated alertTitle and needs mAlarm to be set already.
	 */
	@Override
	protected void setTitle() {
		((TextView) findViewById(R.id.alertTitle)).setText(mAlarm.getLabelOrDefault(this));
	}
}
