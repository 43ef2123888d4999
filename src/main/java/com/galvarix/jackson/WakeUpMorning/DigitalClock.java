package com.galvarix.jackson.WakeUpMorning;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * An alarm row's clock: the time in its timeDisplay view, beside the daysOfWeek and label views
 * that the layout puts inside it.
 */
public class DigitalClock extends LinearLayout {

	private TextView mTimeDisplay;
	private boolean mLive = true;

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A live clock shows now when it appears; it does not tick.
		if (mLive) {
			updateTime(Calendar.getInstance());
		}
	}

	/** Shows hour:minute per the system 12/24-hour setting. */
	public void updateTime(Calendar c) {
		String format = DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm aa";
		mTimeDisplay.setText(DateFormat.format(format, c));
	}

	public void setLive(boolean live) {
		mLive = live;
	}
}
