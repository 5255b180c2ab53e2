/*
 * Static helpers that check whether this app is the default home app, whether its accessibility
 * service is on, and whether notification-listener and usage-stats access are granted, and that
 * open the system screen where the user can change the default home app. The permission checks
 * combine AppConfig flags with whether a matching settings screen resolves on the device. Any
 * permission that has no reachable settings screen counts as granted. Every screen opened here
 * goes through startIntentSafely, which picks between a result-returning start and a new-task
 * start depending on the context type.
 */
package com.calvizo.launcher.account.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.setdefault.resolver.LauncherHelper;
import com.calvizo.launcher.account.util.setdefault.resolver.ResetLauncherActivity;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.service.AccessibilityService;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class LauncherDefaultUtils {


    public static boolean isDefaultLauncher(Context context) {
        return LauncherHelper.checkDefaultLauncher(context);
    }

    public static boolean isHomeDefaultByResolver(Context context) {
        return LauncherHelper.getDefaultLauncher(context).isHomeDefault();
    }

    /**
     * 辅助功能服务是否开启
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        return isServiceEnabled(context, AccessibilityService.class.getName());
    }

    /**
     * 服务是否开启
     *
     * @param context   Context
     * @param className Class Name
     * @return boolean
     */
    public static boolean isServiceEnabled(Context context, String className) {
        String packageName = context.getPackageName();
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilityServices = null;
        if (am != null) {
            accessibilityServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);

            if (accessibilityServices != null && !accessibilityServices.isEmpty()) {
                for (AccessibilityServiceInfo info : accessibilityServices) {
                    ResolveInfo resolveInfo = info.getResolveInfo();
                    if (resolveInfo != null && className.equals(resolveInfo.serviceInfo.name) && packageName.equals(resolveInfo.serviceInfo.packageName)) {
                        return true;
                    }
                }
            }
        }
        // Fall back to the secure setting listing enabled services
        final String services = Settings.Secure.getString(
                context.getApplicationContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null || services.isEmpty()) {
            return false;
        }
        // The setting is a colon-separated list of "package/class" entries. For package a.b and
        // class a.b.S, only the full entry a.b/a.b.S matches (case-insensitive), so the short form
        // a.b/.S would not.
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(services);
        while (colonSplitter.hasNext()) {
            final String componentName = colonSplitter.next();
            if (componentName.equalsIgnoreCase(packageName + "/" + className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks PackageManager for preferred activities registered against a MAIN/HOME filter. An empty
     * result list is read as "no preferred home set".
     */
    private static boolean noPreferredHome(Context context) {

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);
        PackageManager packageManager = context.getPackageManager();
        List<ComponentName> activities = new ArrayList<>();
        packageManager.getPreferredActivities(filters, activities, null);

        return activities.size() == 0 ? true : false;
    }


    /**
     * Vendor branch: when DeviceInfo's vendor check is true it opens the settings preferred-app
     * screen; otherwise it opens the home settings screen if one resolves, else falls back to the
     * home chooser path.
     */
    @Deprecated
    public static void openDefaultHomeSettings(final Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        if (!deviceInfo.isHuawei()) {
            if (hasHomeSettingsActivity(context))
                openHomeSettingsScreen(context);
            else
                launchHomeChooser(context);
        } else {
            openPreferredSettingsHuawei(context);
        }
    }


    /**
     * 打开默认桌面设置页
     */
    private static void openPreferredSettingsHuawei(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);

            // The preferred-app intent is rebuilt from the filter's first action and category, so
            // it always matches the filter passed alongside it.
            Intent preferredActivityIntent = new Intent(filter.getAction(0));
            if (filter.countCategories() > 0 && !TextUtils.isEmpty(filter.getCategory(0))) {
                preferredActivityIntent.addCategory(filter.getCategory(0));
            }

            Intent sIntent = new Intent();
            sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sIntent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
            sIntent.putExtra("preferred_app_intent", preferredActivityIntent);
            sIntent.putExtra("preferred_app_intent_filter", filter);
            sIntent.putExtra("preferred_app_label", context.getResources().getString(R.string.default_home_label_for_huawei));
            sIntent.putExtra("preferred_app_package_name", context.getPackageName());
            sIntent.putExtra("preferred_app_class_name", LauncherActivity.class.getName());
            sIntent.putExtra("is_user_confirmed", true);
            // Started from the application context, which is not an activity, so the NEW_TASK flag
            // set above is required.
            context.getApplicationContext().startActivity(sIntent);
        } catch (Exception ex) {
            // Any failure, such as the settings activity being absent, is swallowed and reported
            // to CrashReporter under a fixed debug key instead of crashing the caller.
            ex.printStackTrace();
            CrashReporter.init(context);
            CrashReporter.logDebugInfo("jurisdiction_desktop_failed");
        }
    }

    private static void launchHomeChooser(Context context) {
        // With no preferred home, a plain HOME intent already shows the chooser; otherwise the
        // chooser has to be forced.
        if (noPreferredHome(context)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startIntentSafely(context, intent);
        } else
            forceHomeChooser(context);

    }


    public static boolean hasHomeSettingsActivity(Context context) {
        // Requires both the AppConfig.usageAccessSupported flag and an activity that can handle
        // ACTION_HOME_SETTINGS.
        return AppConfig.usageAccessSupported && canResolveIntent(context,
                new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(
                intent, 0);
        return (resInfo.size() > 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void openHomeSettingsScreen(final Context context) {
        startIntentSafely(context, new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    private static void forceHomeChooser(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName resetLauncherComponent =
                new ComponentName(context, ResetLauncherActivity.class);

        // The order matters: ResetLauncherActivity is enabled, the HOME intent is started, and
        // then the component is disabled again. That way it stays enabled only for the span of the
        // start call and is left disabled afterward.
        packageManager.setComponentEnabledSetting(resetLauncherComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        startHomeIntent(context);

        packageManager.setComponentEnabledSetting(resetLauncherComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private static void startHomeIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntentSafely(context, intent);
    }

    /**
     * Request code used only when the start goes through an Activity; nothing in this class reads
     * the result.
     */
    private static final int REQUEST_CODE = 465;

    /**
     * An Activity context uses startActivityForResult. Any other context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is added to the caller's intent,
     * which mutates it.
     */
    public static void startIntentSafely(Context context, Intent intent) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    public static boolean isLegacyDevice() {
        return !AppConfig.notificationListenerSupported;
    }

    public static boolean hasAllPermissions(Context context) {
        boolean hasPermissions;
        // Three cases are possible. With listener support and no usage access, only notification
        // access is checked. With usage access supported, both are checked, and notification
        // access then passes automatically if its settings screen is unavailable. With neither
        // flag set, the result is true.
        if (AppConfig.notificationListenerSupported && !AppConfig.usageAccessSupported) {
            hasPermissions = hasNotificationAccess(context);
        } else if (AppConfig.usageAccessSupported) {
            hasPermissions = hasNotificationAccess(context) && hasUsageAccess(context);
        } else {
            hasPermissions = true;
        }
        return hasPermissions;
    }


    public static boolean hasNotificationAccess(Context context) {
        // Returns true when no notification-listener settings screen can be reached, since the
        // user has no way to grant access, or when the permission is held.
        return !hasNotificationListenerSettings(context) || hasNotificationListenerPermission(context);
    }

    public static boolean hasUsageAccess(Context context) {
        // Same rule as hasNotificationAccess, applied to the usage-access settings screen and the
        // usage-stats app-op.
        return !hasUsageAccessSettings(context) || hasUsageStatsPermission(context);
    }

    public static boolean hasNotificationListenerSettings(Context context) {
        return (AppConfig.notificationListenerSupported
                && canResolveIntent(context,
                new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)));
    }

    public static boolean hasUsageAccessSettings(Context context) {
        return (AppConfig.usageAccessSupported
                && canResolveIntent(context,
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
    }

    @TargetApi(19)
    public static boolean hasUsageStatsPermission(final Context context) {
        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) return false;
        // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // return false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @TargetApi(18)
    public static boolean hasNotificationListenerPermission(final Context context) {
        String listener = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        // Matches when a listed component belongs to this package; a null setting means no
        // listener is enabled.
        if (listener == null) return false;
        for (String entry : listener.split(":")) {
            // Entries that fail to unflatten give null and are skipped.
            ComponentName cn = ComponentName.unflattenFromString(entry);
            if (cn != null && context.getPackageName().equals(cn.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
