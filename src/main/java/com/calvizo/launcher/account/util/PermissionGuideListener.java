/*
 * Marker interface that adds nothing to Releasable.
 */
package com.calvizo.launcher.account.util;

public interface PermissionGuideListener extends Releasable {

}
