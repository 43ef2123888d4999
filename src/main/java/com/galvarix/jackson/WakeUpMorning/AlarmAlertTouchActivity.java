/*
 * Full-screen alarm alert that is dismissed only after the user taps a spinning button exactly the
 * number of times shown on screen. The superclass onCreate calls updateLayout before setTitle, so
 * the layout and its title view exist when setTitle runs; onNewIntent calls setTitle again for a
 * new alarm. mTouchCount is the shared state: the button click raises it, and the dismiss handler
 * compares it with the shown target, resetting it to zero on a mismatch.
 */
package com.galvarix.jackson.WakeUpMorning;

import lorrinor.ad.sdk.Lorrinor;
import lorrinor.ad.sdk.LorrinorAdView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlarmAlertTouchActivity extends AlarmAlertFullScreenActivity {

	private TextView mTouchCountText;
	/**
	 * Taps counted since the activity started or since the last wrong dismiss attempt.
	 */
	private int mTouchCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setTitle() {
		String label = mAlarm.getLabelOrDefault(this);

		TextView title = (TextView) findViewById(R.id.alertTitle);
		title.setText(label);
	}

	@SuppressLint("NewApi")
	@Override
	protected void updateLayout() {
		setContentView(R.layout.activity_alarm_alert_touch);
		Lorrinor.start(this);
		LorrinorAdView lorrinorAdView = (LorrinorAdView) findViewById(R.id.acrossAdView);
		lorrinorAdView.setOnAcrossAdViewLoadErrorListener(new LorrinorAdView.OnAcrossAdViewLoadErrorListener() {
			
			@Override
			public void OnLoadError() {
				
			}
		});
		lorrinorAdView.setOnAcrossAdViewListener(new LorrinorAdView.OnAcrossAdViewListener() {
			
			@Override
			public void onStarted() {
				
			}
			
			@Override
			public void onReceivedError(int errorCode, String description) {
				
			}
			
			@Override
			public void onFinished() {
				
			}
		});
		lorrinorAdView.start();
		
		// The user has to tap the button exactly this many times to dismiss.
		mTouchCountText = (TextView) findViewById(R.id.touchCount);
		// The target is kept only as this TextView's text; the dismiss handler parses it back from
		// there.
		mTouchCountText
				.setText(String.valueOf(Util.randomNext(10, 21)));

		LinearLayout touchButton = (LinearLayout) findViewById(R.id.touchButton);

		RotateDrawable rotateDrawable ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			rotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.rotate_touch, getTheme());
		} else {
			rotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.rotate_touch);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			touchButton.setBackground(rotateDrawable);
		} else {
			touchButton.setBackgroundDrawable(rotateDrawable);
		}
		// Level 0 to 10000 spans the drawable's full rotation range, so each 3000 ms cycle turns
		// it once at constant speed, repeating forever.
		ObjectAnimator anim = ObjectAnimator.ofInt(rotateDrawable, "level",
				0, 10000);
		anim.setDuration(3000);
		anim.setRepeatCount(ObjectAnimator.INFINITE);

		anim.setInterpolator(new LinearInterpolator());
		anim.start();

		touchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTouchCount++;
			}
		});

		findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int touchCount = Integer.parseInt(mTouchCountText.getText()
						.toString());

				// For example, a target of 14 with 13 taps fails here, and the user must start
				// counting again from zero.
				if (touchCount != mTouchCount) {
					mTouchCount = 0;

					new AlertDialog.Builder(AlarmAlertTouchActivity.this)
							.setCancelable(true)
							.setMessage(R.string.touch_wrong_message)
							.setPositiveButton(android.R.string.ok, null)
							.create().show();
					return;
				}

				// false marks a user dismissal, so the superclass cancels the notification and
				// stops the alert service before finishing.
				dismiss(false);
			}
		});

	}
}
