/*
 * Polls the foreground activity on a caller's handler until one of the added components comes up
 * or the time runs out, then posts a message with the caller's code. Components are added first
 * with addComponent, then start begins the polling. The single instance keeps the list between
 * runs, and the list is emptied only on a match or on timeout. The foreground activity is read
 * from the running tasks before Lollipop, and from usage events after that.
 */
package com.calvizo.launcher.account.util.setdefault.task;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.calvizo.launcher.account.util.LauncherDefaultUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches which activity is in front and tells a handler when one of the watched components
 * comes up (the chooser or settings screen the default-home guide points at). It can see other
 * apps' activities only before Lollipop or with usage access: isMultiProcess.
 */
public class ForegroundWatcher {

    private static final long INTERVAL = 500;
    /**
     * 20 checks 500 ms apart: the first comes at 500 ms and the last at 10,000 ms.
     */
    private static final int MAX_CHECKS = 20;

    private static ForegroundWatcher instance;

    private final Context context;
    private final List<ComponentName> components = new ArrayList<>();
    private Handler handler;
    private int what;
    private int checks;

    private ForegroundWatcher(Context context) {
        // Holds the application context, because the single instance lives on after the caller is
        // gone.
        this.context = context.getApplicationContext();
    }

    public static synchronized ForegroundWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundWatcher(context);
        }
        return instance;
    }

    public boolean isMultiProcess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || LauncherDefaultUtils.hasUsageStatsPermission(context);
    }

    public ForegroundWatcher addComponent(ComponentName component) {
        // Repeats are skipped, and the same object is returned so calls can be chained.
        if (!components.contains(component)) {
            components.add(component);
        }
        return this;
    }

    /**
     * Checks every half second, for ten seconds at most; posts what once a watched component is in
     * front, and then forgets the components.
     */
    public void start(Handler target, int message) {
        // Drops a check still pending from an earlier start, so two polling loops never run at
        // once.
        if (handler != null) {
            handler.removeCallbacks(check);
        }
        handler = target;
        what = message;
        checks = 0;
        handler.postDelayed(check, INTERVAL);
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            ComponentName top = getTopComponent();
            // A match empties the list, so a later start needs its components added again.
            if (top != null && components.contains(top)) {
                components.clear();
                handler.sendEmptyMessage(what);
            } else if (++checks < MAX_CHECKS) {
                handler.postDelayed(this, INTERVAL);
            } else {
                // Gives up silently: no message is sent when nothing matched.
                components.clear();
            }
        }
    };

    @SuppressWarnings("deprecation")
    private ComponentName getTopComponent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is asked for; its top activity is taken as the one in front.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
        }
        return getLastForeground();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private ComponentName getLastForeground() {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // Only the last 10 seconds are searched, the same span as the whole polling run.
        UsageEvents events = usm.queryEvents(now - 10000, now);
        // One event object is filled again and again by getNextEvent, so the fields are read
        // before the next call.
        UsageEvents.Event event = new UsageEvents.Event();
        ComponentName last = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            // The last move to the foreground wins: for A then B, B is returned.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                last = new ComponentName(event.getPackageName(), event.getClassName());
            }
        }
        return last;
    }
}
