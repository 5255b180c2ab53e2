/*
 * Maps each broadcast action to a call on the ScreenLockPresenter, on the lock window and view
 * held by LockScreenManager, or on an optional LockStateListener. The presenter is fixed at
 * construction. The listener may be set at any time or left null, and phone-state changes are
 * dropped while it is null.
 */
package com.calvizo.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calvizo.launcher.ui.screenlock.ScreenLockPresenter;
import com.calvizo.launcher.ui.screenlock.controller.LockScreenManager;
import com.calvizo.launcher.ui.screenlock.listener.LockStateListener;

/**
 * Drives the lock screen from the system broadcasts: the lock is put up while the screen goes
 * off, so it is there when the screen comes on; a call takes the screen from it until the phone
 * is idle again; the battery, wallpaper and show requests refresh or show it.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private final ScreenLockPresenter presenter;
    private LockStateListener listener;

    public ScreenReceiver(ScreenLockPresenter presenter) {
        this.presenter = presenter;
    }

    public void setListener(LockStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent without an action matches no case, and a switch on a null String would throw a
        // NullPointerException, so it returns first.
        if (action == null) {
            return;
        }
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                // The lock is resumed before it is paused, so the pause acts on a lock that is
                // already up when the screen goes dark.
                presenter.resumeLockScreen();
                presenter.pauseLockScreen();
                break;
            case Intent.ACTION_SCREEN_ON:
            case "com.calvizo.launcher.action.SHOW_SCREEN_LOCKER":
                presenter.showLockScreen();
                break;
            case Intent.ACTION_POWER_CONNECTED:
            case Intent.ACTION_POWER_DISCONNECTED:
                // Only while the lock window is shown are the battery view and charging animation
                // touched; with the lock hidden a power change does nothing.
                if (LockScreenManager.getLockWindow().isShown()) {
                    LockScreenManager.getLockView().refreshBattery();
                    LockScreenManager.getLockView().startChargingAnimation();
                }
                break;
            case Intent.ACTION_SHUTDOWN:
                presenter.destroy();
                break;
            case "com.calvizo.launcher.action.BACKGROUND_CHANGED":
                LockScreenManager.getLockView().loadWallpaper();
                break;
            case "com.calvizo.launcher.action.START_CAMERA_SUPERVISE":
            case "screen_locker_unlock":
                presenter.hideLockScreen();
                break;
            case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                if (listener != null) {
                    String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                    // Only the idle state gives the lock back. Ringing, off-hook, or a missing
                    // EXTRA_STATE (null fails the equals) all go to onLockShown.
                    if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                        listener.onUnlocked();
                    } else {
                        listener.onLockShown();
                    }
                }
                break;
            default:
                break;
        }
    }
}
