package com.calvizo.framework.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.app.launch.LaunchTarget;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.DateFormats;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.fingerprint.FingerprintController;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Resolves activities for packages and intents, and shows and handles the lock-screen
 * notification.
 */
public final class AppLaunchHelper {


    private static final String TAG = AppLaunchHelper.class.getSimpleName();
    private static final String LOCK_CHANNEL_ID = "lock_notify";
    private Context context;
    private final PackageManager packageManager;

    /**
     * Instantiates a new app launch helper.
     *
     * @param context the context
     */
    public AppLaunchHelper(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Finds the first resolved activity in the given package.
     *
     * @param packageName the package to search
     * @return the first found activity info, or null of no suitable activity
     * could be found
     */
    public ActivityInfo findLaunchActivity(String packageName) {
        // Null when the package has no launcher entry; the method then returns null.
        Intent launchIntent = packageManager
                .getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(
                    launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolves != null && !resolves.isEmpty()) {
                // With several matches, the first one in the returned list wins.
                return resolves.get(0).activityInfo;
            }
        }
        return null;
    }

    /**
     * Finds the most suitable activity to launch from the given intent. This
     * method also takes the pickMode into account in case there are multiple
     * activities that can handle the given intent.
     *
     * @param launchIntent the launch intent
     * @param pickMode     1: prefer a system app, else the latest installed; 2: the latest installed;
     *                     other: none
     * @return the activity info
     */
    public ActivityInfo resolveActivityInfo(Intent launchIntent, int pickMode) {
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(
                launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolves != null && !resolves.isEmpty()) {
            // A single match is returned whatever pickMode is.
            if (resolves.size() == 1) {
                return resolves.get(0).activityInfo;
            } else {
                switch (pickMode) {
                    case 1:
                        ActivityInfo resolveInfo = pickSystemApp(resolves);
                        if (resolveInfo != null) {
                            return resolveInfo;
                        }
                        // no system app: fall through to the latest installed one
                    case 2:
                        return pickLatestInstalled(resolves);
                    default:
                        return null;
                }
            }
        }
        return null;
    }

    /**
     * Picks the first system application.
     *
     * @param resolves the list of activity candidates
     * @return the system application as candidate, or null if there is no system
     * app
     */
    private ActivityInfo pickSystemApp(List<ResolveInfo> resolves) {
        // Packages that cannot be looked up are skipped.
        for (ResolveInfo resolve : resolves) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(
                        resolve.activityInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (packageInfo != null
                    && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                return resolve.activityInfo;
            }
        }
        return null;
    }

    /**
     * Picks the most recently installed application.
     *
     * @param resolves the list of activity candidates
     * @return the recently installed as candidate
     */
    private ActivityInfo pickLatestInstalled(List<ResolveInfo> resolves) {
        // Starting at 0 means a package with firstInstallTime 0 is never picked; null is returned
        // if no candidate can be looked up.
        long maxTime = 0;
        ActivityInfo maxResolveInfo = null;
        for (ResolveInfo resolve : resolves) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(
                        resolve.activityInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (packageInfo == null) {
                continue;
            }

            // Strict comparison keeps the earlier entry in the list on a tie.
            if (maxTime < packageInfo.firstInstallTime) {
                maxTime = packageInfo.firstInstallTime;
                maxResolveInfo = resolve.activityInfo;
            }
        }
        return maxResolveInfo;
    }

    /**
     * Creates a launcher intent for the activity the given uri resolves to.
     */
    public Intent createLaunchIntent(Context context, String uri) {
        Intent launchIntent = null;
        try {
            // A malformed URI yields null instead of an exception.
            launchIntent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Unable to add meta-favorite: " + uri, e);
            return null;
        }

        // resolveActivity can return an activity that is not among the matches, such as the system
        // chooser when no default is set, hence the membership check.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
        List<ResolveInfo> results =
                context.getPackageManager().queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (notInResults(resolveInfo, results)) {
            resolveInfo = pickSystemResolve(context, results);
            if (resolveInfo == null) {
                // Ambiguous or not found. Bail out
                return null;
            }
        }

        LaunchTarget data = LaunchTarget.fromResolveInfo(resolveInfo, context);
        // Only the package and component carry over; data and extras from the parsed URI are
        // dropped.
        launchIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(data.getApplicationInfo().packageName)
                .setComponent(data.getComponentName())
                .setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("profile", 0);
        return launchIntent;
    }

    /**
     * Check whether the resolved activity is missing from the list of results
     */
    private boolean notInResults(ResolveInfo main, List<ResolveInfo> allResults) {
        for (int i = 0; i < allResults.size(); i++) {
            ResolveInfo candidate = allResults.get(i);
            if (candidate.activityInfo.name.equals(main.activityInfo.name) &&
                    candidate.activityInfo.packageName.equals(main.activityInfo.packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the only system app among the results; null if there is none or more than one
     */
    private ResolveInfo pickSystemResolve(Context context, List<ResolveInfo> allResults) {
        ResolveInfo systemApp = null;
        for (int i = 0, size = allResults.size(); i < size; i++) {
            try {
                int flags = context.getPackageManager().getApplicationInfo(
                        allResults.get(i).activityInfo.packageName, 0).flags;
                if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // A second system app makes the choice ambiguous.
                    if (systemApp != null) {
                        return null;
                    }
                    systemApp = allResults.get(i);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Unable to get info about resolve results", e);
                systemApp = null;
                break;
            }
        }
        return systemApp;
    }

    /**
     * show lock notification bar
     * we can open lock screen settings by click the notification
     *
     * @param activity         the launcher activity
     * @param skipNotification true to do nothing
     */
    public void showLockNotification(final LauncherActivity activity, boolean skipNotification) {
        showLockNotificationImpl(activity, skipNotification);
    }

    public void showLockNotificationImpl(final LauncherActivity activity, boolean skipNotification) {

        // skipNotification true does nothing.
        if (!skipNotification) {
            // Service 15 must be a FingerprintController, or the cast fails.
            FingerprintController fingerprintController = (FingerprintController)
                    activity.getServiceManager().getService(15);

            // If the notification click flag is set, open the lock settings page instead
            Boolean flag = (Boolean) GlobalPrefs.getGlobalPref(context, "key_lockview_notification_click", false);
            if (flag) {
                // Deferred when the activity asks for it; otherwise the settings open right away.
                if (activity.shouldDeferActions()) {
                    activity.runWhenReady(new Runnable() {
                        @Override
                        public void run() {
                            openLockScreenSettings();
                        }
                    });
                } else {
                    openLockScreenSettings();
                }

                return;
            }

            String title = null;
            String content = null;

            //Boolean for toggle is On or Off
            boolean flage = (Boolean) GlobalPrefs.getGlobalPref(context, "key_toggle_on", false);

            // The title is the same in both branches; only the content differs. The no-fingerprint
            // text is shown when authentication is unavailable, no fingerprint is enrolled or the
            // toggle is off.
            if (!fingerprintController.canAuthenticate() || !fingerprintController.hasEnrolledFingerprints() || !flage) {
                title = context.getString(R.string.close_system_lock);
                content = context.getString(R.string.lock_notify_no_finger);

            } else {
                title = context.getString(R.string.close_system_lock);
                content = context.getString(R.string.lock_notify_spourt_finger);
            }

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.lock_notify_layout);


            contentView.setTextViewText(R.id.notify_title, title);
            contentView.setTextViewText(R.id.notify_content, content);

            String time = DateFormats.formatTime(System.currentTimeMillis(), "HH:mm");
            contentView.setTextViewText(R.id.notify_time, time);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26 a notification needs a channel, or it is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        LOCK_CHANNEL_ID, title, NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, LOCK_CHANNEL_ID);

            Intent openLockSettingIntent = new Intent();
            openLockSettingIntent.setAction("com.calvizo.launcher.action.ACTION_NOTIFICATION_CLICK");
            openLockSettingIntent.setPackage(context.getPackageName());
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls,
            // matched by handleNotificationClick through this action.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, 0, openLockSettingIntent, pendingFlags);

            if (pendingIntent != null) {
                mBuilder.setContent(contentView)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                if (AppConfig.useBrandedNotifyIcon) {
                    mBuilder.setSmallIcon(R.drawable.notify_blabla_icon);
                } else {
                    mBuilder.setSmallIcon(R.drawable.notify_blabla_icon_normal);
                }

                Notification notification = mBuilder.build();
                // Assignment replaces any flags the builder set; only auto-cancel remains.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // A fixed id of 34 makes each new notification replace the previous one.
                notificationManager.notify(34, notification);
                CrashReporter.getInstance(context);
                CrashReporter.logDebugInfo("notifica_closelockscreen_display");
            }
        }
    }

    /**
     * Tries three settings screens in order. An exception from the last one reaches the caller.
     */
    void openLockScreenSettings() {
        try {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception exception) {
                Intent securitySettingsIntent = new Intent();
                securitySettingsIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SecuritySettings"));
                context.startActivity(securitySettingsIntent);
            }
        }
    }

    public void handleNotificationClick(Intent intent) {

        // Only the action set in showLockNotificationImpl opens the settings.
        if (intent.getAction().equals("com.calvizo.launcher.action.ACTION_NOTIFICATION_CLICK")) {
            openLockScreenSettings();
            CrashReporter.getInstance(context);
            CrashReporter.logDebugInfo("notifica_closelockscreen_click");
        }
    }

}
