/*
 * Test helper that registers fake packages in Robolectric's shadow package manager. install
 * records a package with its system flag, label and first install time, and adds one exported
 * activity named pkg + ".MainActivity". That activity gets a MAIN/LAUNCHER filter, then the
 * caller's filters with the DEFAULT category added, and install returns its component. filter
 * builds a filter for one action with an optional category.
 */
package com.calvizo.framework.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * Installs apps in Robolectric's package manager for the app tests.
 */
public final class TestApps {

    private TestApps() {
    }

    /**
     * Installs a package with one activity that answers MAIN/LAUNCHER and the given filters.
     */
    public static ComponentName install(Context context, String pkg, String label, boolean system,
                                        long installTime, IntentFilter... filters) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        // Only FLAG_SYSTEM or no flag is set, which is how the tests tell system apps from user
        // apps.
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // Callers pass small numbers such as 1, 5 and 9 just to order the apps for resolvers that
        // pick the latest install.
        info.firstInstallTime = installTime;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName cn = new ComponentName(pkg, pkg + ".MainActivity");
        // Uses an existing activity entry for the component when there is one instead of failing.
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        IntentFilter launcher = new IntentFilter("android.intent.action.MAIN");
        launcher.addCategory("android.intent.category.LAUNCHER");
        // Activity resolution with MATCH_DEFAULT_ONLY only matches filters that carry DEFAULT, so
        // the launcher filter needs it too.
        launcher.addCategory("android.intent.category.DEFAULT");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, launcher);
        for (IntentFilter filter : filters) {
            // The caller's filter object is changed in place, and DEFAULT is added for the same
            // reason as on the launcher filter.
            filter.addCategory("android.intent.category.DEFAULT");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
        }
        return cn;
    }

    public static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        // A null category leaves the filter with only its action.
        if (category != null)
            filter.addCategory(category);
        return filter;
    }
}
