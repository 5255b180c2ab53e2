/*
 * Routes swipe directions from SwipeGestureListener to a SwipeActionCallback, printing a short
 * label for each direction. Up, down, left and right each call the matching callback method, while
 * none only prints. Without a callback it defers to the base class, and in every case it returns
 * the base result.
 */
package com.calvizo.launcher.ui.screenlock.view;

import com.calvizo.launcher.util.ConsolePrinter;

public class SwipeActionHandler extends SwipeGestureListener {

	private SwipeActionCallback callback;

	public SwipeActionHandler() {
		super();
	}

	public SwipeActionHandler(SwipeActionCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public boolean onSwipe(SwipeDirection direction) {
		// A handler built with the no-argument constructor has no callback and so takes this path
		// on every swipe.
		if (callback == null) {
			return super.onSwipe(direction);
		}
		switch (direction) {
			case up:
				ConsolePrinter.printBox("up");
				callback.onUp();
				break;
			case down:
				ConsolePrinter.printBox("d");
				callback.onDown();
				break;
			case left:
				ConsolePrinter.printBox("l");
				callback.onLeft();
				break;
			case right:
				ConsolePrinter.printBox("r");
				callback.onRight();
				break;
			case none:
				ConsolePrinter.printBox("none");
				break;
			default:
				break;
		}
		return super.onSwipe(direction);
	}

	public static interface SwipeActionCallback {
		void onUp();
		void onDown();
		void onLeft();
		void onRight();
	}
}
