package com.calvizo.launcher.account.util.setdefault.resolver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Which activity answers the HOME intent.
 */
public class LauncherHelper {

    /**
     * True when this app is the preferred home.
     */
    public static boolean checkDefaultLauncher(Context context) {
        return getDefaultLauncher(context).isHomeDefault();
    }

    public static DefaultLauncher getDefaultLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = info != null && info.activityInfo != null
                ? info.activityInfo.packageName : null;
        return new DefaultLauncher(packageName, context.getPackageName().equals(packageName));
    }

    /**
     * True when the system has a screen for choosing the home app.
     */
    public static boolean hasHomeSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * True when HOME opens this app without asking; the chooser or another home gives false.
     */
    public static boolean ensureDefaultLauncher(Context context) {
        return checkDefaultLauncher(context);
    }

    /**
     * Enabling the disabled second home for a moment makes the system drop the preferred home, so
     * the next HOME intent shows the chooser.
     */
    public static void resetLauncherState(Context context) {
        PackageManager packageManager = context.getPackageManager();
        android.content.ComponentName component =
                new android.content.ComponentName(context, ResetLauncherActivity.class);
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static Intent createHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The HOME intent sent straight to the system resolver that the given resolver activity
     * extends; the system may refuse it (SecurityException), then createHomeIntent is used.
     */
    public static Intent getResolverIntent(android.app.Activity activity) {
        Intent intent = createHomeIntent();
        intent.setClassName("android", activity.getClass().getSuperclass().getName());
        return intent;
    }

    public static Intent createHomeSettingsIntent() {
        Intent intent = new Intent(android.provider.Settings.ACTION_HOME_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The preferred-app settings screen (Huawei), asked to make this app's LauncherActivity the
     * home.
     */
    public static Intent createPreferredSettingsIntent(Context context) {
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        Intent preferred = new Intent(Intent.ACTION_MAIN);
        preferred.addCategory(Intent.CATEGORY_HOME);
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
        intent.putExtra("preferred_app_intent", preferred);
        intent.putExtra("preferred_app_intent_filter", filter);
        intent.putExtra("preferred_app_label", context.getString(com.calvizo.launcher.R.string.default_home_label_for_huawei));
        intent.putExtra("preferred_app_package_name", context.getPackageName());
        intent.putExtra("preferred_app_class_name", com.calvizo.launcher.activity.LauncherActivity.class.getName());
        intent.putExtra("is_user_confirmed", true);
        return intent;
    }

    /**
     * The package that answers HOME (null when none, "android" for the chooser).
     */
    public static class DefaultLauncher {
        public final String packageName;
        private final boolean homeDefault;

        DefaultLauncher(String packageName, boolean homeDefault) {
            this.packageName = packageName;
            this.homeDefault = homeDefault;
        }

        public boolean isHomeDefault() {
            return homeDefault;
        }
    }
}
