/*
 * Groups home-guide controllers under Releasable without adding methods.
 */
package com.calvizo.launcher.account.util;

public interface HomeGuideController extends Releasable {

}
