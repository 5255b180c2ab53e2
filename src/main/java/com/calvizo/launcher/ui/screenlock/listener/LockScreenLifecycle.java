package com.calvizo.launcher.ui.screenlock.listener;

/**
 * The steps of the lock screen's life, driven by the launcher and the screen receiver.
 */
public interface LockScreenLifecycle {

    void checkAndShow();

    void pauseLockScreen();

    void showLockScreen();

    void hideLockScreen();

    void resumeLockScreen();

    void onPause();

    void destroy();

    void onStop();

    void onDestroy();

    void onStart();
}
