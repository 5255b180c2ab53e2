package com.calvizo.framework.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * The application's logger for usage events and problems: events go to the app-events logger,
 * debug lines and non-fatal errors to the crash log (Crashlytics, registered by LauncherApp).
 * Callers get or init the instance with a context first, then log through the static methods.
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private static CrashReporter instance;

    private final AppEventsLogger eventsLogger;

    private CrashReporter(Context context) {
        // Without the Facebook SDK set up the events stay in the local log only.
        this.eventsLogger = FacebookSdk.isInitialized() ? AppEventsLogger.newLogger(context) : null;
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter(context.getApplicationContext());
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    private static synchronized CrashReporter peek() {
        return instance;
    }

    /**
     * Records a usage event.
     */
    public static void logEvent(String event) {
        logEvent(event, null);
    }

    /**
     * Records a usage event with its values.
     */
    public static void logEvent(String event, Bundle params) {
        Log.i(TAG, params == null ? event : event + " " + params);
        CrashReporter reporter = peek();
        if (reporter != null && reporter.eventsLogger != null) {
            reporter.eventsLogger.logEvent(event, params);
        }
    }

    /**
     * Records an event and keeps it in the crash log, so a later crash report shows what led to
     * it.
     */
    public static void logDebugInfo(String info) {
        Crashlytics.log(info);
        logEvent(info);
    }

    public static void logError(String error) {
        Log.e(TAG, error);
        Crashlytics.log(error);
    }

    /**
     * Reports a problem that did not crash the application.
     */
    public static void recordNonFatal(String message) {
        recordException(new Exception(message));
    }

    public static void recordException(Exception e) {
        Log.w(TAG, "non-fatal", e);
        Crashlytics.logException(e);
    }
}
