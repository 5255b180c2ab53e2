/*
 * Callback for permission-state changes, with a shared NO_OP instance that does nothing.
 */
package com.calvizo.launcher.account.util;

public interface VoidCallback {
    void onPermissionStateChanged();

    VoidCallback NO_OP = new VoidCallback() {
        @Override
        public void onPermissionStateChanged() {

        }
    };
}
