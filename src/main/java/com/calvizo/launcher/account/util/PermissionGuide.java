/*
 * Contract for a permission guide that reports whether its service is enabled, opens its settings
 * screen and can be released. NONE is a no-op implementation that always reports false.
 */
package com.calvizo.launcher.account.util;

public interface PermissionGuide extends Releasable {

    boolean isServiceEnabled();

    void openSettings();

    public static final PermissionGuide NONE = new PermissionGuide() {

        @Override
        public boolean isServiceEnabled() {
            return false;
        }

        @Override
        public void openSettings() {
            // do nothing
        }

        @Override
        public void release() {
            // do nothing
        }

    };

}
