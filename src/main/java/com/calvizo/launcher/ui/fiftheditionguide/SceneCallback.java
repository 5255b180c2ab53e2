package com.calvizo.launcher.ui.fiftheditionguide;

/**
 * What the intro scene hands to its host: the terms and privacy links, and the start and end of
 * the "Let's go" exit.
 */
public interface SceneCallback {

    /** Callback that does nothing. */
    public static final SceneCallback NONE = new SceneCallback() {
        @Override
        public void onTermsClick() {
        }

        @Override
        public void onPrivacyClick() {
        }

        @Override
        public void onLetGoStart() {
        }

        @Override
        public void onLetGoEnd() {
        }
    };

    public void onTermsClick();

    public void onPrivacyClick();

    /** The exit animation starts. */
    public void onLetGoStart();

    /** The exit animation ended: the scene can be removed. */
    public void onLetGoEnd();
}
