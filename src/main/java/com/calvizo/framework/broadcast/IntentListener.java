package com.calvizo.framework.broadcast;

import android.content.Intent;

/**
 * Handles an intent forwarded from a broadcast.
 */
public interface IntentListener {

    void handleIntent(Intent intent);
}
