/*
 * Turns a fling into a SwipeDirection for subclasses. onFling passes the start and end points to
 * detectDirection, which returns none when neither axis moved at least 100 px and otherwise
 * classifies the angle of travel. onSwipe receives the result and here returns false.
 */
package com.calvizo.launcher.ui.screenlock.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final float SWIPE_THRESHOLD = 100;

	public enum SwipeDirection {
		/**
		 * The constructor values are the ordinals, stored as degrees but not used as angles.
		 */
		up(0),
		down(1),
		left(2),
		right(3),
		none(4);

		private int degrees;

		SwipeDirection(int degrees) {
			this.degrees = degrees;
		}

		public int getDegrees() {
			return degrees;
		}

		/**
		 * Angles in [45,135) are up, [0,45) and [315,360) right, [225,315) down, and the rest,
		 * [135,225), fall through to left.
		 */
		public static SwipeDirection fromAngle(double angle) {
			return inRange(angle, 45, 135) ? up
					: inRange(angle, 0, 45) || inRange(angle, 315, 360) ? right
					: inRange(angle, 225, 315) ? down : left;
		}

		private static boolean inRange(double angle, float init, float end) {
			return (angle >= init) && (angle < end);
		}
	}

	public SwipeGestureListener() {
		super();
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		return onSwipe(detectDirection(start.getX(), start.getY(), end.getX(), end.getY()));
	}

	public boolean onSwipe(SwipeDirection direction) {
		return false;
	}

	public SwipeDirection detectDirection(float x1, float y1, float x2, float y2) {
		SwipeDirection direction;
		// Uses the larger axis movement, so a fling of 80 px on x and 120 px on y still counts as
		// a swipe.
		if (Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) < SWIPE_THRESHOLD) {
			direction = SwipeDirection.none;
		}else {
			direction = SwipeDirection.fromAngle(calculateAngle(x1, y1, x2, y2));
		}
		return direction;
	}

	public double calculateAngle(float x1, float y1, float x2, float y2) {
		// The y difference is reversed because screen y grows downward, and the two added
		// half-turns cancel modulo 360 to give 0–360. Example: a move of +100 x and −100 y gives
		// atan2 of 45°, then (45+180+180)%360 = 45, which fromAngle maps to up.
		return ((Math.atan2(y1 - y2, x2 - x1) + Math.PI) * 180 / Math.PI + 180) % 360;
	}
}
