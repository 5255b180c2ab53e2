package com.calvizo.launcher.ui.screenlock.listener;

/**
 * Told to refresh, e.g. when an animation has ended.
 */
public interface Refreshable {

    void refresh();
}
