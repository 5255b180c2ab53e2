/*
 * Maps the notification listener service's connected and destroy actions to the matching listener
 * methods. Any other action, including a create broadcast, reaches no callback. The receiver keeps
 * only the listener given at construction.
 */
package com.calvizo.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification listener service's state broadcasts and passes them to its listener.
 * The create broadcast has no callback.
 */
public final class NotificationServiceReceiver extends BroadcastReceiver {

    public static final String ACTION_CONNECTED = "com.calvizo.launcher.action.NOTIFICATION_SERVICE_CONNECTED";
    public static final String ACTION_DESTROY = "com.calvizo.launcher.action.NOTIFICATION_SERVICE_DESTROY";

    private final NotificationServiceListener listener;

    public NotificationServiceReceiver(NotificationServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null listener or an intent with no action ends handling before any comparison, as in
        // the other receivers.
        if (listener == null || action == null) {
            return;
        }
        // The checks are exclusive, so each broadcast triggers at most one callback.
        if (action.equals(ACTION_CONNECTED)) {
            listener.onServiceConnected();
        } else if (action.equals(ACTION_DESTROY)) {
            listener.onServiceDestroyed();
        }
    }
}
