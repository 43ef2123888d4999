/*
 * Wraps SwitchPreference so callers use setOn and isOn, which map straight onto setChecked and
 * isChecked.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * An on/off preference that a tap toggles.
 */
public class SliderPreference extends SwitchPreference {

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOn(boolean on) {
		setChecked(on);
	}

	public boolean isOn() {
		return isChecked();
	}
}
