package com.calvizo.framework.broadcast;

/**
 * Told of screen on and off, of an unlock of the launcher's lock screen and of the privacy
 * screens' results.
 */
public interface ScreenEventListener {

    void onScreenOn();

    void onScreenOff();

    void onScreenUnlocked(String userId, boolean notifyLater);

    /**
     * The home setting made from the privacy detection has been confirmed.
     */
    void onHomeSetConfirmed();

    void onOneKeyProtectClick();
}
