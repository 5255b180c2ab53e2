package com.calvizo.framework.broadcast;

/**
 * Told when the notification listener service is connected or destroyed.
 */
public interface NotificationServiceListener {

    void onServiceConnected();

    void onServiceDestroyed();
}
