/*
 * Passes the notification-click broadcast, unchanged, to its IntentListener and ignores every
 * other action.
 */
package com.calvizo.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the click on the launcher's notification to its listener.
 */
public final class IntentForwardReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFICATION_CLICK = "com.calvizo.launcher.action.ACTION_NOTIFICATION_CLICK";

    private final IntentListener listener;

    public IntentForwardReceiver(IntentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a null action from throwing. The whole intent is
        // handed over so the listener can read any extras itself.
        if (listener != null && ACTION_NOTIFICATION_CLICK.equals(intent.getAction())) {
            listener.handleIntent(intent);
        }
    }
}
