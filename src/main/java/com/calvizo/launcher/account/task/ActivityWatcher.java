/*
 * Polls whether a given intent's activity has reached the top of the running task and reports the
 * outcome through two callbacks. Each run counts one check and compares the top activity's class
 * name with the class the intent resolves to. It runs onMatch the first time they match. It
 * cancels its own Future and runs onTimeout once the target has left the top, or once seven checks
 * have passed without a match. The scheduler must store the Future with setFuture before the first
 * run.
 */
package com.calvizo.launcher.account.task;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ActivityWatcher extends BackgroundTask {

    protected Context appContext;
    protected volatile boolean launched = false;
    protected Intent targetIntent;
    protected Runnable onMatch;
    protected Runnable onTimeout;
    protected int checkCount = 0;
    /**
     * The seventh check is the first with checkCount above 6, so six unmatched checks are allowed
     * before the watch ends.
     */
    protected final int maxChecks = 6;

    public ActivityWatcher(Context context, Intent mAppIntent, Runnable onMatch, Runnable onTimeout) {
        this.appContext = context.getApplicationContext();
        this.targetIntent = mAppIntent;
        this.onMatch = onMatch;
        this.onTimeout = onTimeout;
    }

    @Override
    public void run() {
        try {
            checkCount++;
            ActivityManager am =
                    (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            ComponentName componentInfo = taskInfo.get(0).topActivity;
            String activityName = componentInfo.getClassName();

            if (isTargetActive(appContext, targetIntent, activityName)) {
                if (!launched) {
                    // target activity is on top of stack
                    if (onMatch != null) {
                        onMatch.run();
                    }
                    launched = true;
                }
            } else if (launched || checkCount > maxChecks) {
                getFuture().cancel(false);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        } catch (Exception e) {
            getFuture().cancel(false);
            if (onTimeout != null) {
                onTimeout.run();
            }
        }
    }

    private boolean isTargetActive(Context context, Intent appIntent, String checkActivityName) {
        ComponentName componentInfo = appIntent.resolveActivity(context.getPackageManager());
        // The comparison is case-insensitive containment, so a top class name that merely contains
        // the target's name also counts as a match.
        return checkActivityName.toLowerCase().contains(componentInfo.getClassName().toLowerCase());
    }
}
