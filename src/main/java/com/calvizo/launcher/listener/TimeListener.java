/*
 * Receives timer callbacks: a timeout and periodic ticks, each with a millisecond value.
 */
package com.calvizo.launcher.listener;

public interface TimeListener {

	void onTimeout(long milliseconds);
	
	void onTick(long milliseconds);
}
