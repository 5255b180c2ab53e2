package com.calvizo.framework.accessibility;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Watching a system setting (an access the launcher needs) until the user grants it.
 */
public final class SettingsWatcher extends ContentObserver {

    private final Context context;
    /** A Settings.Secure list of components, "package/class:package/class". */
    private final String name;
    private final Callback callback;
    private boolean watching;

    public SettingsWatcher(Context context, String name, Callback callback) {
        // Changes are told on the main thread, so the callback may touch views.
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.name = name;
        this.callback = callback;
    }

    public void start() {
        if (!watching) {
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(name), false, this);
            watching = true;
            callback.onReady();
        }
    }

    /**
     * Ends the watch quietly; onFinished is told only when the watch ends by a grant.
     */
    public void stop() {
        if (watching) {
            context.getContentResolver().unregisterContentObserver(this);
            watching = false;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        int state = countGranted();
        if (state > 0) {
            callback.onGranted(state);
            stop();
            callback.onFinished();
        } else {
            callback.onDenied(state);
        }
    }

    /**
     * How many components of this package the setting lists; 0 means the access is not granted.
     */
    private int countGranted() {
        String value = Settings.Secure.getString(context.getContentResolver(), name);
        int count = 0;
        if (!TextUtils.isEmpty(value)) {
            for (String component : value.split(":")) {
                if (component.startsWith(context.getPackageName() + "/")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Told when the watch is ready, when the access is granted or denied, and when it ends.
     */
    public interface Callback {

        void onReady();

        void onGranted(int state);

        void onDenied(int state);

        void onFinished();
    }
}
