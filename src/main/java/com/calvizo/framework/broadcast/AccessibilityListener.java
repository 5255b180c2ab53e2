package com.calvizo.framework.broadcast;

/**
 * Told when the launcher's accessibility service is created, connected or destroyed.
 */
public interface AccessibilityListener {

    void onServiceCreated();

    void onServiceConnected();

    void onServiceDestroyed();
}
