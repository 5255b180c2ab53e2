package com.calvizo.launcher.ui.screenlock.listener;

/**
 * Told when the lock screen is shown, hidden, or unlocked.
 */
public interface LockStateListener {

    void onLockShown();

    void onLockHidden();

    void onUnlocked();
}
