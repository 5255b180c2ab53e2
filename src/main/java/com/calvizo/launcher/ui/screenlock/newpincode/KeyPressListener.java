/*
 * Callback that receives the label of a pressed key; NO_OP ignores every press.
 */
package com.calvizo.launcher.ui.screenlock.newpincode;

public interface KeyPressListener {
    KeyPressListener NO_OP = new KeyPressListener() {
        @Override
        public void onPress(String button) {
        }
    };

    void onPress(String button);
}
