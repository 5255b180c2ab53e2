/*
 * Callback for slide start, visibility and offset, plus an enable check.
 */
package com.calvizo.launcher.activity;

public interface SlideCallback {

	void onSlideStart();

	void onSlideVisibility(boolean visible);

	void onSlideOffset(float offset);

	boolean isSlideEnabled();
}
