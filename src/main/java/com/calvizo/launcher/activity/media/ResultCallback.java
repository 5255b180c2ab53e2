/*
 * One-method callback that AsyncTaskMode calls with a result or an exception.
 */
package com.calvizo.launcher.activity.media;

public interface ResultCallback<T> {
	void onResult(T result);
}
