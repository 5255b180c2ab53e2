package com.calvizo.launcher.account.util;

public interface VoidCallback {
    void run2();

    /**
     * Shared do-nothing callback for callers that need a non-null VoidCallback.
     */
    VoidCallback NO_OP = new VoidCallback() {
        @Override
        public void run2() {

        }
    };
}
