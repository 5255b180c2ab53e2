package com.calvizo.launcher.ui.privacy;

import com.calvizo.launcher.ui.fiftheditionguide.CompleteCallback;
import com.calvizo.launcher.ui.view.ViewVisibilityListener;

/**
 * Drives the message protection: sends the user to the accessibility, notification and usage
 * access settings and reports back when the round is over.
 */
public interface PrivacyCallback {

    /**
     * Does nothing; the default until the real presenter is made.
     */
    PrivacyCallback NO_OP = new PrivacyCallback() {
        @Override
        public void setProgressRange(int start, int end) {
        }

        @Override
        public void setStepListener(CompleteCallback listener) {
        }

        @Override
        public void setViewState(ViewVisibilityListener listener) {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void checkPermissions() {
        }

        @Override
        public void onDisarm() {
        }
    };

    void setProgressRange(int start, int end);

    void setStepListener(CompleteCallback listener);

    void setViewState(ViewVisibilityListener listener);

    /**
     * The user is back with the accessibility service on.
     */
    void onResume();

    /**
     * Opens the settings of the first permission still missing.
     */
    void checkPermissions();

    /**
     * Stops the guide once the host goes away.
     */
    void onDisarm();
}
