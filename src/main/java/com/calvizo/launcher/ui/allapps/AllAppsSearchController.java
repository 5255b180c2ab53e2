package com.calvizo.launcher.ui.allapps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.AppEntry;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches the app titles on the application's background queue and hands the matches to the
 * callback on the main thread. A title matches when one of its words starts with the query,
 * ignoring case. Only the latest search reports: cancel drops the pending ones.
 */
public class AllAppsSearchController {
    private final Context context;
    private final ArrayList<AppInfo> apps;
    private final Handler resultHandler = new Handler(Looper.getMainLooper());
    private final Object token = new Object();
    /**
     * Raised by every cancel; a search reports only while it is still the current one.
     */
    private volatile int generation;

    /**
     * apps is read at each search, so it may be the live list of the model.
     */
    public AllAppsSearchController(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    /**
     * Drops the searches not yet reported. A search already running finishes but does not
     * report.
     */
    public void cancel(boolean interruptActiveRequests) {
        generation++;
        resultHandler.removeCallbacksAndMessages(token);
        if (interruptActiveRequests) {
            getQueue().removeCallbacksAndMessages(token);
        }
    }

    public void doSearch(final String query, final AllAppsPageBinder.AllAppsPageCallback callback) {
        final int searchGeneration = ++generation;
        // The list is copied here, on the main thread, where the model changes it.
        final ArrayList<AppInfo> snapshot = new ArrayList<>(apps);
        final String normalizedQuery = query.trim().toLowerCase(Locale.getDefault());
        getQueue().postAtTime(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppEntry> result = new ArrayList<>();
                for (AppInfo info : snapshot) {
                    if (matches(info, normalizedQuery)) {
                        result.add(new AppEntry(info.componentName));
                    }
                }
                resultHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        if (searchGeneration == generation) {
                            callback.onItemsChanged(query, result);
                        }
                    }
                }, token, android.os.SystemClock.uptimeMillis());
            }
        }, token, android.os.SystemClock.uptimeMillis());
    }

    static boolean matches(AppInfo info, String query) {
        if (info.title == null || query.isEmpty()) {
            return false;
        }
        String title = info.title.toLowerCase(Locale.getDefault());
        int start = 0;
        while (start < title.length()) {
            if (title.startsWith(query, start)) {
                return true;
            }
            int space = title.indexOf(' ', start);
            if (space < 0) {
                break;
            }
            start = space + 1;
        }
        return false;
    }

    private Handler getQueue() {
        return ((BaseApplication) context.getApplicationContext()).getRunnableQueue();
    }
}
