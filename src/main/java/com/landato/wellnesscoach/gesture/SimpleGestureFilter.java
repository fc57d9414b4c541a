/*
 * The caller must feed every touch event to onTouchEvent. It times a two-finger hold itself, then
 * passes the event to a GestureDetector that has this object as its listener, so the detector's
 * callbacks below are turned into calls on the SimpleGestureListener. Swipes reach onSwipe as one
 * of the four direction constants.
 */
package com.landato.wellnesscoach.gesture;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touch events it is fed into swipes, taps, double taps and long presses for its
 * listener. A fling that travels far and fast enough along one axis is a swipe.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_UP = 1;
	private static final int SWIPE_DOWN = 2;
	private static final int SWIPE_LEFT = 3;
	private static final int SWIPE_RIGHT = 4;

	private static final int SWIPE_MIN_DISTANCE_DP = 50;

	private GestureDetector detector;
	private SimpleGestureListener listener;
	private int swipeMinDistance;
	private int swipeMinVelocity;
	private long twoFingersDownTime = -1;

	public SimpleGestureFilter(Activity activity, SimpleGestureListener listener) {
		this.listener = listener;
		this.detector = new GestureDetector(activity, this);
		// Distance is in pixels: with a density of 2, 50 dp is 100 px.
		this.swipeMinDistance = (int) (SWIPE_MIN_DISTANCE_DP * activity.getResources().getDisplayMetrics().density);
		this.swipeMinVelocity = ViewConfiguration.get(activity).getScaledMinimumFlingVelocity();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Two fingers held down together for a long press, then lifted.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Timing starts only when the second finger lands; a third finger resets it to -1, so
			// three-finger holds are not reported.
			twoFingersDownTime = event.getPointerCount() == 2 ? event.getEventTime() : -1;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Fires when a finger lifts at least the long-press timeout after the second finger
			// went down, then the timer is cleared so the next lift does not fire again.
			if (twoFingersDownTime >= 0 && event.getEventTime() - twoFingersDownTime >= ViewConfiguration.getLongPressTimeout()) {
				listener.onTwoFingersLongPress();
			}
			twoFingersDownTime = -1;
			break;
		}

		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both events there is no distance to measure, so no swipe is reported.
		if (e1 == null || e2 == null) {
			return false;
		}

		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();

		// The longer axis decides the direction; a tie counts as horizontal. With density 2, dx =
		// -120 and dy = 40 pass the 100 px test and give SWIPE_LEFT, if the x velocity also beats
		// the platform's minimum fling velocity.
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
				listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
				return true;
			}
		} else if (Math.abs(dy) > swipeMinDistance && Math.abs(velocityY) > swipeMinVelocity) {
			listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
			return true;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		listener.onLongPress();
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// The confirmed callback is used so that the first tap of a double tap is not also
		// reported as a tap.
		listener.onTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();

		void onLongPress();

		void onTap();

		void onTwoFingersLongPress();
	}
}
