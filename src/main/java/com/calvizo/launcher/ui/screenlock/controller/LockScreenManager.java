package com.calvizo.launcher.ui.screenlock.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.calvizo.framework.ads.NativeAdManager;
import com.calvizo.framework.broadcast.ScreenEventReceiver;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.ui.screenlock.view.LockView;
import com.calvizo.launcher.ui.screenlock.view.PinCodeView;
import com.calvizo.launcher.widget.fingerprint.FingerprintController;

/**
 * Holds the lock screen: one LockView in an overlay window over everything else. A space's PIN
 * unlocks into that space, a fingerprint into the owner's space; either switch goes through
 * UserManager2, and the unlock is broadcast as "screen_locker_unlock" with the user's id.
 */
public enum LockScreenManager implements PinCodeView.ResultListener, PinCodeView.InputListener,
        Handler.Callback {
    INSTANCE;

    /**
     * The message FingerprintController sends on a recognised finger.
     */
    private static final int MSG_FINGERPRINT_SUCCEEDED = 0x340;

    private Context context;
    private Handler handler;
    private UserManager2 accountRepository;
    private FingerprintController fingerprintManager;
    private NativeAdManager adManager;
    private LockView lockView;
    private final LockWindow lockWindow = new LockWindow();

    /**
     * Binds the lock to the application. A new application (a new process) starts with a new
     * lock view.
     */
    public void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        if (this.context != appContext) {
            this.context = appContext;
            this.handler = new Handler(Looper.getMainLooper(), this);
            this.lockView = null;
            this.lockWindow.shown = false;
        }
    }

    public void setAccountRepository(UserManager2 accountRepository) {
        this.accountRepository = accountRepository;
    }

    public void setFingerprintManager(FingerprintController fingerprintManager) {
        this.fingerprintManager = fingerprintManager;
        if (lockView != null) {
            lockView.setFingerprintHelper(fingerprintManager);
        }
    }

    public void setAdManager(NativeAdManager adManager) {
        this.adManager = adManager;
    }

    /**
     * Puts the lock window up (building the lock view on first use).
     */
    public void showLockWindow(Context context) {
        initialize(context);
        lockWindow.show();
    }

    /**
     * Starts listening for a finger, where there is a reader with an enrolled finger.
     */
    public void tryStartFingerprint() {
        if (fingerprintManager != null && fingerprintManager.isHardwareAvailable()
                && fingerprintManager.hasEnrolledFingerprints()) {
            fingerprintManager.authenticate(handler);
        }
    }

    /**
     * The lock view, built on first use.
     */
    public static LockView getLockView() {
        return INSTANCE.obtainLockView();
    }

    public static LockWindow getLockWindow() {
        return INSTANCE.lockWindow;
    }

    private LockView obtainLockView() {
        if (lockView == null) {
            lockView = new LockView(context);
            lockView.setPinResultListener(this);
            lockView.setPinInputListener(this);
            if (fingerprintManager != null) {
                lockView.setFingerprintHelper(fingerprintManager);
            }
        }
        return lockView;
    }

    @Override
    public boolean onPinEntered(String pin) {
        if (accountRepository == null) {
            return false;
        }
        UserInfo user = accountRepository.findUserByPassword(pin);
        if (user == null) {
            return false;
        }
        accountRepository.switchUserByPassword(pin);
        unlock(user);
        return true;
    }

    @Override
    public void onInput(int length) {
    }

    @Override
    public void onReturn() {
        obtainLockView().restoreBottomPosition();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_FINGERPRINT_SUCCEEDED && accountRepository != null) {
            UserInfo owner = accountRepository.getUserByRole(UserRoles.MYSELF);
            if (owner != null) {
                accountRepository.switchUser(owner, owner != accountRepository.getCurrentUser());
                unlock(owner);
            }
            return true;
        }
        return false;
    }

    /**
     * The user's space is current: takes the lock down and tells the launcher.
     */
    private void unlock(UserInfo user) {
        if (fingerprintManager != null) {
            fingerprintManager.stopAuthentication();
        }
        lockWindow.dismiss();
        Intent intent = new Intent(ScreenEventReceiver.ACTION_UNLOCK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ScreenEventReceiver.EXTRA_USER_ID, String.valueOf(user.id));
        intent.putExtra(ScreenEventReceiver.EXTRA_NOTIFY_LATER, false);
        context.sendBroadcast(intent);
    }

    /**
     * The overlay window that holds the lock view.
     */
    public class LockWindow {
        private boolean shown;

        private WindowManager getWindowManager() {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        private WindowManager.LayoutParams createParams() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT);
            return params;
        }

        public boolean isShown() {
            return shown;
        }

        void show() {
            if (!shown) {
                getWindowManager().addView(obtainLockView(), createParams());
                shown = true;
            }
        }

        /**
         * Back to the lock's home: the clock in the centre, the PIN pad cleared.
         */
        public void reset() {
            obtainLockView().resetPositions();
            obtainLockView().resetPinCode();
        }

        public void dismiss() {
            if (shown) {
                obtainLockView().hide();
                getWindowManager().removeView(obtainLockView());
                shown = false;
            }
        }

        /**
         * Adds the window again, so it is above any window opened since.
         */
        public void keepOnTop() {
            if (shown) {
                getWindowManager().removeView(obtainLockView());
                getWindowManager().addView(obtainLockView(), createParams());
            }
        }
    }
}
