/*
 * Single-method callback taking an untyped value, with a shared NO_OP instance that ignores it.
 */
package com.calvizo.launcher.account.util;

public interface ValueCallback {
    void accept(Object value);

    ValueCallback NO_OP = new ValueCallback() {
        @Override
        public void accept(Object o) {

        }
    };
}
