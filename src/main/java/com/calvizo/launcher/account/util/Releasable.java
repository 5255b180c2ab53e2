/*
 * Single-method contract for objects holding resources that are freed by an explicit release call.
 */
package com.calvizo.launcher.account.util;

public interface Releasable {

	void release();

}
