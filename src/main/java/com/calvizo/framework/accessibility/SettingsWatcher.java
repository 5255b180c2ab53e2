package com.calvizo.framework.accessibility;

/**
 * Watching a system setting (an access the launcher needs) until the user grants it.
 */
public final class SettingsWatcher {

    private SettingsWatcher() {
    }

    /**
     * Told when the watch is ready, when the access is granted or denied, and when it ends.
     */
    public interface Callback {

        void onReady();

        void onGranted(int state);

        void onDenied(int state);

        void onFinished();
    }
}
