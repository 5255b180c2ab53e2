/*
 * Callback for the start, selection, scrolling and end of page changes.
 */
package com.calvizo.launcher.activity;

public interface PageChangeListener {

	void onPageStart();

	void onPageSelected(int position, boolean immediate);

	void onPageScrolled();

	void onPageEnd();
}
