/*
 * Runs fingerprint scans for the lock screen on API 23 and later. initialize looks up the system
 * FingerprintManager and sets the available flag, which every other call checks first.
 * authenticate starts a scan and keeps the caller's Handler, which is then used for retries, the
 * lockout reset timer and the success message. AuthCallback turns system results into lock-view
 * text, toasts, failure counting and cancellation through stopAuthentication. The failure and
 * exception counters are shared by the callback and the retry path, and resetCounts clears them
 * either directly or from a delayed task.
 */
package com.calvizo.launcher.widget.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.screenlock.controller.LockScreenManager;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.LogUtils;

@TargetApi(23)
public class FingerprintController extends BaseService {
    private boolean available;
    private Context context;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private AuthCallback authCallback;
    private Handler retryHandler;
    private boolean cancelled;
    int failureCount = 0;
    int exceptionCount = 0;

    /**
     * Wraps resetCounts so it can be posted to the Handler and later removed by identity, as
     * recordFailure does before rescheduling it.
     */
    private final Runnable resetCountTask = new Runnable() {
        public void run() {
            FingerprintController.this.resetCounts();
        }
    };
    /**
     * Calls authenticate again with the stored Handler; it is posted after an exception or a help
     * event.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            if (retryHandler != null) {
                authenticate(retryHandler);
            }
        }
    };

    public FingerprintController(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Below Marshmallow the manager is never fetched, so available stays false and every
        // public method returns early or returns false.
        if (!(AppConfig.atLeastMarshmallow)) {
            available = false;
            return;
        }
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        available = (fingerprintManager != null);
        if (available && authCallback == null) {
            authCallback = new AuthCallback();
        }
        if (available && cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (!available) {
            return;
        }
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (fingerprintManager != null) {
            fingerprintManager = null;
        }
        if (authCallback != null) {
            authCallback = null;
        }
        if (retryHandler != null && retryTask != null) {
            retryHandler.removeCallbacks(retryTask);
            retryHandler = null;
            retryTask = null;
        }
    }

    public void authenticate(Handler handler) {
        if (!available) {
            return;
        }
        LockScreenManager.getLockView().setShimmerText(context.getString(R.string.use_fingerprint_unlock));
        this.retryHandler = handler;
        // stopAuthentication cancels the signal, and a cancelled signal stays cancelled, so a scan
        // after a stop needs a new one.
        if (cancellationSignal == null || cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }
        LogUtils.debugWithTag("finger", "startAuthenticate");
        try {
            CryptoObjectFactory cryptoFactory = new CryptoObjectFactory();
            // Without the permission the method returns without scanning and without scheduling a
            // retry.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                fingerprintManager.authenticate(cryptoFactory.create(), cancellationSignal, 0, authCallback, null);
                return;
            }
            return;
        } catch (Exception e) {
            exceptionCount++;
            e.printStackTrace();
            stopAuthentication();
            // Only resetCounts clears this counter, so retries are posted one second apart after
            // the first three exceptions only; later exceptions just stop the scan.
            if (exceptionCount <= 3) {
                retryHandler.postDelayed(retryTask, 1000);
            }
            return;
        }
    }

    public boolean isHardwareAvailable() {
        return available
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED && fingerprintManager.isHardwareDetected();
    }

    /**
     * True only when available is set, the version flag holds, a manager exists and
     * isHardwareAvailable passes, which adds the permission check and the hardware query.
     */
    public boolean canAuthenticate() {
        return available && AppConfig.atLeastMarshmallow && fingerprintManager != null && isHardwareAvailable();
    }

    public boolean hasEnrolledFingerprints() {
        return available
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Clears both counters and cancels the running scan, which also restores the swipe text; a new
     * scan starts only on a later authenticate call.
     */
    public void restartAuthentication() {
        if (!available) {
            return;
        }
        resetCountTask.run();
        stopAuthentication();
    }

    class AuthCallback extends FingerprintManager.AuthenticationCallback {
        AuthCallback() {
        }

        /**
         * For error code 7 a long toast shows the retry-after prefix formatted with 60 in the
         * current locale, followed by the seconds suffix from getRetryMessage; every error then
         * stops the scan.
         */
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (errMsgId == 7) {
                Toast.makeText(
                        context,
                        String.format(context.getResources().getConfiguration().locale,
                                context.getResources().getString(R.string.pin_code_retry_after_prefix), 60)
                                + getRetryMessage(60), Toast.LENGTH_LONG).show();
            }
            stopAuthentication();

            LogUtils.debugWithTag("finger", "onAuthenticationError errorCode:" + errMsgId + ",errString" + errString);

        }

        /**
         * Each help event removes any pending retry and posts a new one 300 ms later, so a burst
         * of help events ends in a single authenticate call.
         */
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if (retryHandler != null) {
                retryHandler.removeCallbacks(retryTask);
                retryHandler.postDelayed(retryTask, 300L);
            }
            LogUtils.debugWithTag("finger", "onAuthenticationHelp helpCode" + helpMsgId + ", helpString");
        }

        /**
         * The scan is stopped first, then the result goes to the stored Handler as a message with
         * what code 0x340, and both counters are cleared.
         */
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            LogUtils.debugWithTag("finger", "onAuthenticationSucceeded" + result);
            stopAuthentication();
            if (retryHandler != null) {
                Message msg = new Message();
                msg.what = 0x340;
                msg.obj = result;
                retryHandler.sendMessage(msg);
            }
            resetCountTask.run();
        }

        /**
         * The first two failures show a short try-again toast and keep the scan running; the third
         * and every later one, until the counter is reset, stops it.
         */
        public void onAuthenticationFailed() {
            LogUtils.debugWithTag("finger", "onAuthenticationFailed");
            if (recordFailure()) {
                stopAuthentication();
            } else {
                Toast.makeText(context, context.getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the text shown after the formatted prefix: empty when the locale language contains
     * "zh", otherwise the one-second suffix for time ≤ 1 and the plural suffix above that, so 60
     * picks the plural.
     */
    private String getRetryMessage(int time) {
        int i;
        String msgToInsertInPinErrorString = "";
        String language = context.getResources().getConfiguration().locale.getLanguage();
        boolean m_is_Chinese = language.contains("zh");

        // don't show "s" in Chinese
        if (m_is_Chinese) {
            return msgToInsertInPinErrorString;
        }

        boolean isSingular = time <= 1;
        if (isSingular) {
            i = R.string.pin_code_retry_after_suffix_for_one_second;
        } else {
            i = R.string.pin_code_retry_after_suffix;
        }
        return context.getResources().getString(i);
    }

    /**
     * Counts one failure and returns true once the count reaches 3, after showing the lockout
     * state. Example: calls one and two return false, call three returns true, and the counters
     * clear 30 s later unless a success or restart clears them sooner.
     */
    private boolean recordFailure() {
        boolean limited = false;

        this.failureCount += 1;
        if (this.failureCount >= 3) {
            LockScreenManager.getLockView().onFingerprintLockout();
            // Removing the pending reset before posting keeps only one queued, so each further
            // failure restarts the 30-second window.
            retryHandler.removeCallbacks(resetCountTask);
            retryHandler.postDelayed(resetCountTask, 30*1000);
            limited = true;
        }

        return limited;
    }

    private void resetCounts() {
        this.failureCount = 0;
        this.exceptionCount = 0;
    }

    /**
     * Always puts the swipe-to-unlock text back, and cancels the signal only while it is still
     * live, so a second call does nothing more.
     */
    public void stopAuthentication() {
        LockScreenManager.getLockView().setShimmerText(context.getString(R.string.lock_home_swipe_to_unlock));
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancelled = true;
            cancellationSignal.cancel();
        }
    }
}
