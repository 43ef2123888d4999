/*
 * Draws a rounded track, green when on and grey when off, with a white knob at the right or left
 * end, and turns touches into state changes. A touch that ends within the touch slop of where it
 * started counts as a tap and goes through performClick, which flips the state; a longer move sets
 * the switch on when it ends in the right half. slideTo calls the listener only when the state
 * actually changes, while setOn just redraws.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a tap toggles it, a slide sets the side it ends on. Only the user's change
 * calls the listener, never setOn.
 */
public class SlideSwitch extends View {

	public interface OnSlideListener {
		void onChanged(boolean on);
	}

	private static final int COLOR_ON = Color.rgb(0x33, 0x99, 0x33);
	private static final int COLOR_OFF = Color.rgb(0x99, 0x99, 0x99);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mTouchSlop;
	private boolean mOn;
	private float mDownX;
	private OnSlideListener mListener;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
	}

	public void setOn(boolean on) {
		mOn = on;
		invalidate();
	}

	public void setOnSlideListener(OnSlideListener listener) {
		mListener = listener;
	}

	private void slideTo(boolean on) {
		if (on != mOn) {
			setOn(on);
			if (mListener != null) {
				mListener.onChanged(on);
			}
		}
	}

	@Override
	public boolean performClick() {
		slideTo(!mOn);
		// The super call still runs any click listener and accessibility events.
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			// Keeps the list from taking the slide as a swipe or a scroll.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			// For example, with a slop of 16 px, a touch down at x = 10 and up at x = 20 counts as
			// a tap.
			if (Math.abs(event.getX() - mDownX) < mTouchSlop) {
				performClick();
			} else {
				// For example, with a width of 100, lifting at x = 60 turns the switch on and
				// lifting at x = 40 turns it off.
				slideTo(event.getX() > getWidth() / 2f);
			}
			break;
		}
		// Returning true for every event keeps the view receiving the rest of the gesture, up to
		// ACTION_UP.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		mRect.set(0, 0, w, h);
		mPaint.setColor(mOn ? COLOR_ON : COLOR_OFF);
		// A corner radius of half the height gives fully round ends.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob sits half a height in from one end, with a radius 2 px smaller than the
		// track's.
		canvas.drawCircle(mOn ? w - h / 2 : h / 2, h / 2, h / 2 - 2, mPaint);
	}
}
