/*
 * Tracks one row per gesture. ACTION_DOWN finds the child under the touch and, if canDismiss
 * allows it, starts a velocity tracker; the later events act only while that tracker exists. Once
 * the horizontal move passes the touch slop, the row follows the finger and fades, and the list
 * gets a cancel event so it drops its own handling. On release the row either animates off-screen,
 * with onDismiss called when the animation ends, or slides back, and reset then clears the gesture
 * state. A drag-scroll of the list pauses swiping through the listener from makeScrollListener.
 */
package com.galvarix.jackson.WakeUpMorning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways off the list: past half its width, or flung, it slides out
 * and DismissCallbacks.onDismiss gets its position; a shorter swipe slides back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private static final long ANIMATION_TIME = 200;

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	private float mDownX;
	private int mDownPosition;
	private View mDownView;
	private boolean mSwiping;
	private boolean mPaused;
	private VelocityTracker mVelocityTracker;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// For example, a system minimum of 50 px/s becomes 800 px/s, so only fast flings count.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mListView = listView;
		mCallbacks = callbacks;
	}

	/** Pauses swiping while the list scrolls. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only a finger-driven scroll pauses swiping; a fling or the idle state clears the
				// pause.
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView absListView, int first, int visible, int total) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			if (mPaused) {
				// Returning false on down lets the list still handle the touch as a tap or scroll.
				return false;
			}
			Rect rect = new Rect();
			int x = (int) event.getX();
			int y = (int) event.getY();
			mDownView = null;
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View child = mListView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					mDownView = child;
					break;
				}
			}
			if (mDownView != null) {
				// Raw screen x does not change when the row itself is translated, so deltaX stays
				// measured from the first touch.
				mDownX = event.getRawX();
				mDownPosition = mListView.getPositionForView(mDownView);
				if (mCallbacks.canDismiss(mDownPosition)) {
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				} else {
					// Without a tracker, the following move, up and cancel events are all ignored
					// for this row.
					mDownView = null;
				}
			}
			return false;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mVelocityTracker == null || mPaused) {
				break;
			}
			mVelocityTracker.addMovement(event);
			float deltaX = event.getRawX() - mDownX;
			if (!mSwiping && Math.abs(deltaX) > mSlop) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				// Cancels the row's press and the list's own handling of this gesture.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				// For example, with a width of 400, a delta of 100 gives an alpha of 0.75, and a
				// delta of 400 or more gives 0.
				mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mDownView.getWidth()));
				// Returning true consumes the move, so the list does not scroll during the swipe.
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {
			if (mVelocityTracker == null) {
				break;
			}
			float deltaX = event.getRawX() - mDownX;
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
			boolean dismiss = false;
			boolean dismissRight = false;
			// Integer half width: with a width of 400, a drag of -250 dismisses the row to the
			// left.
			if (Math.abs(deltaX) > mDownView.getWidth() / 2) {
				dismiss = true;
				dismissRight = deltaX > 0;
			} else if (mSwiping && mMinFlingVelocity <= Math.abs(velocityX)
					&& Math.abs(velocityX) <= mMaxFlingVelocity && absVelocityY < Math.abs(velocityX)
					&& (velocityX < 0) == (deltaX < 0)) {
				dismiss = true;
				dismissRight = velocityX > 0;
			}
			if (dismiss) {
				// Copied into finals because reset() clears the fields before the animation ends.
				final View downView = mDownView;
				final int downPosition = mDownPosition;
				downView.animate().translationX(dismissRight ? downView.getWidth() : -downView.getWidth())
						.alpha(0).setDuration(ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// Clearing the listener keeps later animations on this reused view
								// from calling onDismiss again.
								downView.animate().setListener(null);
								mCallbacks.onDismiss(mListView, new int[] { downPosition });
								// The row view is reused for another alarm, so it is put back.
								downView.setTranslationX(0);
								downView.setAlpha(1f);
							}
						});
			} else if (mSwiping) {
				// A swipe that falls short slides back and fades in again.
				mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
			}
			reset();
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			if (mVelocityTracker == null) {
				break;
			}
			if (mDownView != null && mSwiping) {
				mDownView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
			}
			reset();
			break;
		}
		}
		// Returns false except during an active swipe, so the list keeps its normal handling.
		return false;
	}

	private void reset() {
		// Called only after the null checks above, so the tracker is present here.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
		mDownX = 0;
		mDownView = null;
		mDownPosition = AbsListView.INVALID_POSITION;
		mSwiping = false;
	}
}
