/*
 * Contract shared by single keys and the whole keypad: take a press callback, react to a press by
 * label, and report whether touch is active.
 */
package com.calvizo.launcher.ui.screenlock.newpincode;

public interface KeyboardKey {
    /**
     * Null object that ignores callbacks and presses and is never active.
     */
    public static final KeyboardKey NONE = new KeyboardKey() {
        @Override
        public void setButtonPressCallback(KeyPressListener callback) {
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void onPress(String button) {
        }
    };

    void setButtonPressCallback(KeyPressListener callback);

    void onPress(String button);

    boolean isActive();
}
