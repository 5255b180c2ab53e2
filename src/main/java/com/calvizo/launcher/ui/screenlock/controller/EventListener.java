package com.calvizo.launcher.ui.screenlock.controller;

import android.content.Context;

/**
 * Told of a lock screen event; the camera mode reports true.
 */
public interface EventListener {

    void onEvent(Context context, boolean camera);
}
