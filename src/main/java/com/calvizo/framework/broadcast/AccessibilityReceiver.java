/*
 * Maps each accessibility-service state action to one listener callback. The only state is the
 * listener passed to the constructor. Which broadcasts arrive depends on the intent filter built
 * from these constants, and any other action is dropped without a call.
 */
package com.calvizo.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the accessibility service's state broadcasts (sent by AccessibilityBridge) and passes
 * them to its listener.
 */
public final class AccessibilityReceiver extends BroadcastReceiver {

    public static final String ACTION_CREATE = "com.calvizo.launcher.action.ACCESSIBILITY_SERVICE_CREATE";
    public static final String ACTION_CONNECTED = "com.calvizo.launcher.action.ACCESSIBILITY_SERVICE_CONNECTED";
    public static final String ACTION_DESTROY = "com.calvizo.launcher.action.ACCESSIBILITY_SERVICE_DESTROY";
    /**
     * onReceive never checks CATEGORY; it exists for the intent filter that selects which
     * broadcasts reach this receiver.
     */
    public static final String CATEGORY = "com.calvizo.launcher.category.ACCESSIBILITY_SERVICE";

    private final AccessibilityListener listener;

    public AccessibilityReceiver(AccessibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null listener makes the receiver do nothing, and an intent with no action can match
        // none of the constants, so both cases return before any comparison.
        if (listener == null || action == null) {
            return;
        }
        if (action.equals(ACTION_CREATE)) {
            listener.onServiceCreated();
        } else if (action.equals(ACTION_CONNECTED)) {
            listener.onServiceConnected();
        } else if (action.equals(ACTION_DESTROY)) {
            listener.onServiceDestroyed();
        }
    }
}
