/*
 * Dispatches five broadcasts to one ScreenEventListener method each: the system screen-on and
 * screen-off actions, the lock screen unlock, the privacy detection home-set confirmation and the
 * one-key protect click. Only the unlock carries data, and its two extras are read here. The
 * receiver keeps no state besides the listener.
 */
package com.calvizo.framework.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the screen and lock broadcasts to its listener. The unlock broadcast carries the user id
 * ("user_id") and whether the listeners are told later ("notify_later").
 */
public final class ScreenEventReceiver extends BroadcastReceiver {

    public static final String ACTION_UNLOCK = "screen_locker_unlock";
    public static final String ACTION_HOME_SET = "com.calvizo.launcher.action.SET_HOME_IN_PRIVACY_DETECTION_RESUME_OK";
    public static final String ACTION_ONE_KEY_PROTECT = "action_one_key_protect_click";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NOTIFY_LATER = "notify_later";

    private final ScreenEventListener listener;

    public ScreenEventReceiver(ScreenEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Returning early on a null listener or a missing action keeps the comparisons below from
        // throwing.
        if (listener == null || action == null) {
            return;
        }
        // The screen actions are the platform's Intent constants; the other three are this
        // launcher's own action strings.
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            listener.onScreenOn();
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            listener.onScreenOff();
        } else if (action.equals(ACTION_UNLOCK)) {
            // The user id is null when the extra is absent. notify_later defaults to false, so an
            // unlock sent without it is passed on as not deferred.
            listener.onScreenUnlocked(intent.getStringExtra(EXTRA_USER_ID),
                    intent.getBooleanExtra(EXTRA_NOTIFY_LATER, false));
        } else if (action.equals(ACTION_HOME_SET)) {
            listener.onHomeSetConfirmed();
        } else if (action.equals(ACTION_ONE_KEY_PROTECT)) {
            listener.onOneKeyProtectClick();
        }
    }
}
